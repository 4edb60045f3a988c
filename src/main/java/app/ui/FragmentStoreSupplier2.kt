package app.ui

// Supplies the host activity's ViewModel store, creation extras or factory, chosen by mode.
class FragmentStoreSupplier2(
    val fragment: CityMapFragment2,
    val mode: Int
) : () -> Any {
    /**
     * Modes 0, 1 and 2 need the fragment attached to an activity, because requireActivity throws
     * otherwise. Any other mode returns the fragment itself.
     */
    override fun invoke(): Any = when (mode) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        2 -> fragment.requireActivity().defaultViewModelProviderFactory
        else -> fragment
    }
}
