/*
 * Returns, according to the code in which, the host activity's ViewModelStore (0), its default
 * creation extras (1), its default factory (2), or the fragment itself for any other code.
 */
package app.ui

class OwnerSupplier(
    val receiver: SignupProfileFragment,
    val which: Int
) : () -> Any {

    override fun invoke(): Any {
        when (this.which) {
            0 -> {
                return receiver.requireActivity().viewModelStore
            }

            1 -> {
                return receiver.requireActivity().defaultViewModelCreationExtras
            }

            2 -> {
                return receiver.requireActivity().defaultViewModelProviderFactory
            }

            else -> {
                return receiver
            }
        }
    }
}
