package app.main

import ru.cyvezo.transport.activity.NewMainActivity

/**
 * index selects the factory, store or creation extras from NewMainActivity.
 */
class ViewModelFactoryProvider(
    private val activity: NewMainActivity,
    private val index: Int
) : Function0<Any?> {
    /**
     * 0–8, 10–18 and 21–25 cycle factory, store, extras. 9 is the factory, 19 the store, 20 and
     * anything else the extras. The caller's cast breaks if an index is moved.
     */
    override fun invoke(): Any? {
        return when (index) {
            0 -> activity.getDefaultViewModelProviderFactory()
            1 -> activity.getViewModelStore()
            2 -> activity.getDefaultViewModelCreationExtras()
            3 -> activity.getDefaultViewModelProviderFactory()
            4 -> activity.getViewModelStore()
            5 -> activity.getDefaultViewModelCreationExtras()
            6 -> activity.getDefaultViewModelProviderFactory()
            7 -> activity.getViewModelStore()
            8 -> activity.getDefaultViewModelCreationExtras()
            9 -> activity.getDefaultViewModelProviderFactory()
            10 -> activity.getDefaultViewModelProviderFactory()
            11 -> activity.getViewModelStore()
            12 -> activity.getDefaultViewModelCreationExtras()
            13 -> activity.getDefaultViewModelProviderFactory()
            14 -> activity.getViewModelStore()
            15 -> activity.getDefaultViewModelCreationExtras()
            16 -> activity.getDefaultViewModelProviderFactory()
            17 -> activity.getViewModelStore()
            18 -> activity.getDefaultViewModelCreationExtras()
            19 -> activity.getViewModelStore()
            20 -> activity.getDefaultViewModelCreationExtras()
            21 -> activity.getDefaultViewModelProviderFactory()
            22 -> activity.getViewModelStore()
            23 -> activity.getDefaultViewModelCreationExtras()
            24 -> activity.getDefaultViewModelProviderFactory()
            25 -> activity.getViewModelStore()
            else -> activity.getDefaultViewModelCreationExtras()
        }
    }
}
