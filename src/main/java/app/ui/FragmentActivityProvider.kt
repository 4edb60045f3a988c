/*
 * Returns, by caseIndex, the host activity's view-model store (0), creation extras (1) or factory
 * (2), and otherwise the fragment itself.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class FragmentActivityProvider(
    private val fragment: SignupEmailFragment,
    private val caseIndex: Int,
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? =
        when (caseIndex) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment
        }
}
