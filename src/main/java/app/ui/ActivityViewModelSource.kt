/*
 * Hands back, as a no-argument function, the ViewModel store, default creation extras or default
 * provider factory of the activity that hosts friendlyName, chosen by channelId.
 */
package app.ui

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class ActivityViewModelSource(
    val friendlyName: Fragment,
    val channelId: Int,
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        // Codes 0 to 8 repeat the same three lookups in steps of three, and any other code returns
        // the fragment itself. requireActivity throws if the fragment is not attached.
        return when (channelId) {
            0 -> friendlyName.requireActivity().viewModelStore
            1 -> friendlyName.requireActivity().defaultViewModelCreationExtras
            2 -> friendlyName.requireActivity().defaultViewModelProviderFactory
            3 -> friendlyName.requireActivity().viewModelStore
            4 -> friendlyName.requireActivity().defaultViewModelCreationExtras
            5 -> friendlyName.requireActivity().defaultViewModelProviderFactory
            6 -> friendlyName.requireActivity().viewModelStore
            7 -> friendlyName.requireActivity().defaultViewModelCreationExtras
            8 -> friendlyName.requireActivity().defaultViewModelProviderFactory
            else -> friendlyName
        }

    }
}
