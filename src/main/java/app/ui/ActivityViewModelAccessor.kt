/*
 * For each kind, returns something from NfcCardFragment's host activity: 0 and 3 its ViewModel
 * store, 1 and 4 its default creation extras, 2 and 5 its default factory; any other kind returns
 * the fragment.
 */
package app.ui

internal class ActivityViewModelAccessor(
    private val fragment: NfcCardFragment,
    private val kind: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            3 -> fragment.requireActivity().viewModelStore
            4 -> fragment.requireActivity().defaultViewModelCreationExtras
            5 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment
        }
    }
}
