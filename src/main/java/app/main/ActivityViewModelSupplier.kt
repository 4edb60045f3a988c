/*
 * Returns one of the activity's view-model objects on each call, chosen by kind: 0 the provider
 * factory, 1 the store, anything else the creation extras.
 */
package app.main

import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity

class ActivityViewModelSupplier(
        private val activity: CardWidgetShortcutConfigureActivity,
        private val kind: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
