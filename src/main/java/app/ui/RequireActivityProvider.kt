/*
 * Supplies a lazy view model lookup with the host activity's ViewModelStore for index 0, its
 * creation extras for 1, and its factory for any other index.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class RequireActivityProvider(
    val fragment: FavoriteCardsParent,
    val index: Int
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any = when (index) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
