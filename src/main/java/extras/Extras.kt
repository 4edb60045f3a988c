package extras

/** The creation extras a view model factory reads. */
typealias Extras = androidx.lifecycle.viewmodel.CreationExtras
