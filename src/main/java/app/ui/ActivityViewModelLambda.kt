/*
 * Returns a piece of the host activity's ViewModel setup chosen by kind: 0 the store, 1 the
 * creation extras, any other value the provider factory.
 */
package app.ui

import androidx.fragment.app.Fragment

/**
 * Ленивые фабрики ViewModel для привязки ViewModel к родительской Activity.
 */
class ActivityViewModelLambda(
    private val fragment: Fragment,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
