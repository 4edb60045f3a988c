/*
 * A zero-argument lambda that returns parts of VirtualCardIssueWebFragment's activity by handler:
 * 0 gives the ViewModel store, 1 the creation extras, and any other value the factory.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class FragmentActivityAccessor(
    val field: VirtualCardIssueWebFragment,
    val handler: Int
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return when (handler) {
            0 -> field.requireActivity().viewModelStore

            1 -> field.requireActivity().defaultViewModelCreationExtras

            else -> field.requireActivity().defaultViewModelProviderFactory
        }
    }
}
