/*
 * Supplies the host activity's ViewModelStore for type 0, its default CreationExtras for type 1,
 * and its default factory for any other type.
 */
package app.main

internal class ViewModelAccessor2(
    private val fragment: PinFragment,
    private val type: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (type) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
