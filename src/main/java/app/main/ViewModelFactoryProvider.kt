/*
 * Returns one ViewModel dependency of NewMainActivity chosen by index, read from the activity on
 * each call: the default factory, the ViewModelStore or the default creation extras.
 */
package app.main

import ru.cyvezo.transport.activity.NewMainActivity

class ViewModelFactoryProvider(
    private val activity: NewMainActivity,
    private val index: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        // From 0 the indexes mostly cycle factory, store, extras in threes, but 9 and 10 both give
        // the factory, so 10 to 18 restart the cycle. Then 19 and 20 give store and extras with no
        // factory before them, and 21 to 25 restart again. Any index above 25 or below 0 gets the
        // creation extras.
        return when (index) {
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
            10 -> activity.defaultViewModelProviderFactory
            11 -> activity.viewModelStore
            12 -> activity.defaultViewModelCreationExtras
            13 -> activity.defaultViewModelProviderFactory
            14 -> activity.viewModelStore
            15 -> activity.defaultViewModelCreationExtras
            16 -> activity.defaultViewModelProviderFactory
            17 -> activity.viewModelStore
            18 -> activity.defaultViewModelCreationExtras
            19 -> activity.viewModelStore
            20 -> activity.defaultViewModelCreationExtras
            21 -> activity.defaultViewModelProviderFactory
            22 -> activity.viewModelStore
            23 -> activity.defaultViewModelCreationExtras
            24 -> activity.defaultViewModelProviderFactory
            25 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
