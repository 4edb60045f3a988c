package app.ui

// Supplies one of the host activity's view-model components, chosen by the selector.
class ActivityViewModelSupplier(
    private val activity: NfcCardFragment,
    private val selector: Int
) : () -> Any {
    override fun invoke(): Any {
        // The selector works modulo 3 over 0..11: 7 gives creation extras. Values outside that
        // range return the fragment itself.
        return when (selector) {
            0, 3, 6, 9 -> activity.requireActivity().viewModelStore
            1, 4, 7, 10 -> activity.requireActivity().defaultViewModelCreationExtras
            2, 5, 8, 11 -> activity.requireActivity().defaultViewModelProviderFactory
            else -> activity
        }
    }
}
