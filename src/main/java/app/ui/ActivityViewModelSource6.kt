/*
 * Lazily yields one of the host activity's view-model pieces, chosen by mode, so a fragment can
 * share activity-scoped view models.
 */
package app.ui

import androidx.fragment.app.FragmentActivity
import kotlin.jvm.internal.Lambda

class ActivityViewModelSource6(val owner: androidx.fragment.app.Fragment, val mode: Int) : Lambda<Any>(0), () -> Any {
    /**
     * Any mode other than 0 or 1 yields the default factory.
     */
    override fun invoke(): Any = when (mode) {
        0 -> (owner.requireActivity() as FragmentActivity).viewModelStore
        1 -> (owner.requireActivity() as FragmentActivity).defaultViewModelCreationExtras
        else -> (owner.requireActivity() as FragmentActivity).defaultViewModelProviderFactory
    }
}
