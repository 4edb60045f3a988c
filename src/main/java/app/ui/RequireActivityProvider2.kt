/*
 * Returns, by caseIndex, the host activity's view-model store (0), creation extras (1) or factory
 * (2) for the CityListFragment owner; any other index returns the owner itself.
 */
package app.ui

import kotlin.jvm.functions.Function0

class RequireActivityProvider2(val owner : CityListFragment, val caseIndex : Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (caseIndex) {
            0 -> {
                owner.requireActivity().viewModelStore
            }
            1 -> {
                owner.requireActivity().defaultViewModelCreationExtras
            }
            2 -> {
                owner.requireActivity().defaultViewModelProviderFactory
            }
            else -> owner
        }
    }
}
