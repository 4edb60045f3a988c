package app.ui

import androidx.lifecycle.ViewModelStoreOwner

// The screens' view model owner producers (the ownerProducer lambdas of their view model lazies)
// under the names CaseDispatchSupplier reads them by: each returns the owner, or the owner's
// store, extras or factory.
typealias ViewModelOwnerSource = () -> Any?
typealias ViewModelOwnerSupplier = () -> Any?
typealias ViewModelOwnerLookup = () -> Any?
typealias ViewModelOwnerLocator = () -> Any?
typealias ViewModelOwnerResolver = () -> Any?
typealias ViewModelOwnerFinder = () -> Any?
typealias ViewModelOwnerGetter = () -> Any?

/** A screen that is its own view model owner. */
typealias ViewModelHostScreen = ViewModelStoreOwner
typealias ViewModelHostPanel = ViewModelStoreOwner
