/*
 * Returns, by variant, the host activity's ViewModelStore (0), default creation extras (1) or
 * default factory (2); any other variant returns the fragment itself.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class RequireActivityAccessor(val fragment: SignupRegionFragment, val variant: Int) :
    Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return when (variant) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment
        }
    }
}
