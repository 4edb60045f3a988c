/*
 * Indices 0–2 and 3–5 return the same three objects from the host activity, and any other index
 * returns the fragment itself. Every index from 0 to 5 calls requireActivity, which throws if the
 * fragment is not attached.
 */
package app.ui

// Supplies the hosting activity's ViewModel store, creation extras or factory, selected by index
class RequireActivityLambda(
    val fragment: OperationsFragment,
    val index: Int
) : Function0<Any> {

    override fun invoke(): Any {
        return when (index) {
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
