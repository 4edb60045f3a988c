package app.main

internal fun viewModelAccessor(
    owner: HomeFragment,
    accessorId: Int,
): Any = when (accessorId) {
    // Any id not listed in these two groups, including negatives, returns the factory.
    0, 3, 6, 9, 10, 13, 16, 21, 24 -> {
        owner.requireActivity().viewModelStore
    }

    1, 4, 7, 11, 14, 17, 19, 22, 25 -> {
        owner.requireActivity().defaultViewModelCreationExtras
    }

    else -> {
        owner.requireActivity().defaultViewModelProviderFactory
    }
}

/** The producer HomeFragment hands to its view model lazies: store, extras or factory by id. */
class ViewModelAccessor<T>(private val owner: HomeFragment, private val accessorId: Int) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = viewModelAccessor(owner, accessorId) as T
}
