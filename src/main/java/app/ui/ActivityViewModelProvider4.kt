package app.ui

import kotlin.jvm.internal.Lambda

/**
 * Supplies the activity's view model store, creation extras or factory to
 * view model delegates, chosen by [switchingId]; any other id yields the owner.
 */
class ActivityViewModelProvider4(
    private val owner: CardReadFragment,
    private val switchingId: Int,
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        // Ids 3 to 5 return the same objects as 0 to 2. Every value comes from the activity, so
        // the resulting view models are scoped to it, and requireActivity throws when detached.
        return when (switchingId) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            2 -> owner.requireActivity().defaultViewModelProviderFactory
            3 -> owner.requireActivity().viewModelStore
            4 -> owner.requireActivity().defaultViewModelCreationExtras
            5 -> owner.requireActivity().defaultViewModelProviderFactory
            else -> owner
        }
    }
}
