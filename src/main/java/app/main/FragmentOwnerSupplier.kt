/*
 * Lazily yields, by type, the host activity's ViewModel store (0), creation extras (1) or factory
 * (2); any other type yields the fragment itself.
 */
package app.main

class FragmentOwnerSupplier(private val fragment: CardOperationFragment, private val type: Int) :
    Function0<Any> {
    override fun invoke(): Any {
        return when (type) {
            0 ->  fragment.requireActivity().viewModelStore

            1 -> fragment.requireActivity().defaultViewModelCreationExtras

            2 -> fragment.requireActivity().defaultViewModelProviderFactory

            else ->  fragment
        }
    }
}
