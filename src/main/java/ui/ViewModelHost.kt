package ui

/** A screen that supplies a default view-model factory. */
typealias ViewModelHost = androidx.lifecycle.HasDefaultViewModelProviderFactory
