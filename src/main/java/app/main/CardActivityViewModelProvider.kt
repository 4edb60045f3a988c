/*
 * Supplies one ViewModel dependency of CardWidgetConfigureActivity by index: 0 gives the default
 * factory, 1 the ViewModelStore, and any other value the default creation extras.
 */
package app.main

import ru.cyvezo.transport.activity.CardWidgetConfigureActivity

class CardActivityViewModelProvider(
    private val activity: CardWidgetConfigureActivity,
    private val index: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (index) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
