/*
 * Acts as a no-argument function that returns one of three objects used for view model lookup: the
 * host activity's ViewModelStore, its default CreationExtras or its default
 * ViewModelProvider.Factory. The activity is read on every call rather than captured. Calls must
 * therefore happen while the fragment is attached, since requireActivity throws otherwise.
 */
package app.ui

import kotlin.jvm.internal.Lambda

// Supplies the hosting activity's view model store, creation extras or factory, depending on kind.
class OwnerAccessor(
    val fragment: MainNavigationFragment,
    val kind: Int
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Kinds 0 to 20 each map to one of the three objects, but not in a strict cycle: 9 and 10 both
     * give the store, and 13 gives the extras. Any other kind, such as 21 or -1, returns the
     * fragment itself.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        2 -> fragment.requireActivity().defaultViewModelProviderFactory
        3 -> fragment.requireActivity().viewModelStore
        4 -> fragment.requireActivity().defaultViewModelCreationExtras
        5 -> fragment.requireActivity().defaultViewModelProviderFactory
        6 -> fragment.requireActivity().viewModelStore
        7 -> fragment.requireActivity().defaultViewModelCreationExtras
        8 -> fragment.requireActivity().defaultViewModelProviderFactory
        9 -> fragment.requireActivity().viewModelStore
        10 -> fragment.requireActivity().viewModelStore
        11 -> fragment.requireActivity().defaultViewModelCreationExtras
        12 -> fragment.requireActivity().defaultViewModelProviderFactory
        13 -> fragment.requireActivity().defaultViewModelCreationExtras
        14 -> fragment.requireActivity().defaultViewModelProviderFactory
        15 -> fragment.requireActivity().viewModelStore
        16 -> fragment.requireActivity().defaultViewModelCreationExtras
        17 -> fragment.requireActivity().defaultViewModelProviderFactory
        18 -> fragment.requireActivity().viewModelStore
        19 -> fragment.requireActivity().defaultViewModelCreationExtras
        20 -> fragment.requireActivity().defaultViewModelProviderFactory
        else -> fragment
    }
}
