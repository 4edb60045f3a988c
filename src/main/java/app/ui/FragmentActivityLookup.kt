/*
 * Returns, by caseIndex, the host activity's view-model store (0 or 3), creation extras (1 or 4)
 * or factory (2 or 5), and otherwise the fragment itself.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class FragmentActivityLookup(
    private val fragment: OperationDetailFragment,
    private val caseIndex: Int,
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? =
        when (caseIndex) {
            0, 3 -> fragment.requireActivity().viewModelStore
            1, 4 -> fragment.requireActivity().defaultViewModelCreationExtras
            2, 5 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment
        }
}
