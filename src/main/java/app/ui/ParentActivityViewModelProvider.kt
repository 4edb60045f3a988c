/*
 * Returns the hosting activity's view-model store, default creation extras or default factory for
 * the bottom sheet, chosen by caseId and read through requireActivity() on each call.
 */
package app.ui

class ParentActivityViewModelProvider(
    private val owner: VirtualCardContinueBottomSheet,
    private val caseId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        // Cases 3 and 4 repeat 0 and 1, and any caseId outside 0 to 4 gives the factory.
        return when (caseId) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            2 -> owner.requireActivity().defaultViewModelProviderFactory
            3 -> owner.requireActivity().viewModelStore
            4 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        }
    }

}
