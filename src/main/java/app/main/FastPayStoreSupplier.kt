/*
 * Returns one of the FastPayActivity's view-model objects, picked by kind, each time it is
 * invoked.
 */
package app.main

import ru.cyvezo.transport.activity.FastPayActivity

class FastPayStoreSupplier(
    private val activity: FastPayActivity,
    private val kind: Int
) : () -> Any {

    override fun invoke(): Any {
        // The choice cycles every three values: kind 0, 3, 6 or 9 gives the factory, and 1, 4, 7
        // or 10 gives the store. Kind 2, 5 or 8, or anything else such as 11 or -1, gives the
        // creation extras.
        return when (kind) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            2 -> activity.defaultViewModelCreationExtras
            3 -> activity.defaultViewModelProviderFactory
            4 -> activity.viewModelStore
            5 -> activity.defaultViewModelCreationExtras
            6 -> activity.defaultViewModelProviderFactory
            7 -> activity.viewModelStore
            8 -> activity.defaultViewModelCreationExtras
            9 -> activity.defaultViewModelProviderFactory
            10 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
