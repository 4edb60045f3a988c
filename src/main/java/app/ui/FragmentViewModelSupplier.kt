/*
 * Returns the host activity's view-model store for selector 0, its creation extras for 1, and its
 * factory for any other selector.
 */
package app.ui

class FragmentViewModelSupplier(
    private val fragment: HomeComponent,
    private val selector: Int
) : () -> Any {
    override fun invoke(): Any {
        return when (selector) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
