/*
 * Maps an integer type to one view-model object of the SplashFragment's host activity: its
 * ViewModelStore, its default CreationExtras or its default ViewModelProvider.Factory. An unlisted
 * type returns the fragment itself.
 */
package app.main

/**
 * Acts as a no-argument function, so it can be passed where a lazy supplier is expected. The
 * activity is looked up again on each call.
 */
internal class ActivityViewModelLookup(
    private val fragment: SplashFragment,
    private val type: Int
) : () -> Any {

    override fun invoke(): Any {
        // The mapping does not repeat every three: types 9 and 10 both give the store, and 19
        // gives the extras, so read the table rather than using type modulo 3. Any value outside
        // 0–26, such as -1 or 27, returns the fragment. requireActivity throws
        // IllegalStateException if the fragment is not attached.
        return when (type) {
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
            13 -> fragment.requireActivity().viewModelStore
            14 -> fragment.requireActivity().defaultViewModelCreationExtras
            15 -> fragment.requireActivity().defaultViewModelProviderFactory
            16 -> fragment.requireActivity().viewModelStore
            17 -> fragment.requireActivity().defaultViewModelCreationExtras
            18 -> fragment.requireActivity().defaultViewModelProviderFactory
            19 -> fragment.requireActivity().defaultViewModelCreationExtras
            20 -> fragment.requireActivity().defaultViewModelProviderFactory
            21 -> fragment.requireActivity().viewModelStore
            22 -> fragment.requireActivity().defaultViewModelCreationExtras
            23 -> fragment.requireActivity().defaultViewModelProviderFactory
            24 -> fragment.requireActivity().viewModelStore
            25 -> fragment.requireActivity().defaultViewModelCreationExtras
            26 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment
        }
    }
}
