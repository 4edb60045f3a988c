package app.ui

/** Supplies the host activity's view model store, creation extras or factory, chosen by [selector]. */
class ActivityViewModelSource5(
    private val fragment: androidx.fragment.app.Fragment,
    private val selector: Int
) : () -> Any {
    /**
     * Selectors 3 and 4 repeat 0 and 1. Any value outside 0 to 4 yields the factory.
     */
    override fun invoke(): Any = when (selector) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        2 -> fragment.requireActivity().defaultViewModelProviderFactory
        3 -> fragment.requireActivity().viewModelStore
        4 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
