/*
 * Returns one part of the hosting activity's view model setup, picked by index: 0 the store, 1 the
 * default creation extras, and any other value the default factory.
 */
package app.main

import kotlin.jvm.internal.Lambda

class ActivityStoreProvider(val fragment: SharedCardIssueFragment, val index: Int) : Lambda<Any>(0), () -> Any {


    override fun invoke(): Any {
        when (index) {
            0 -> return fragment.requireActivity().viewModelStore
            1 -> return fragment.requireActivity().defaultViewModelCreationExtras
            else -> return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
