/*
 * Returns, on each call, the card info fragment's activity view-model store (selector 0), default
 * creation extras (1) or default provider factory (any other).
 */
package app.ui

class ActivityViewModelSourceAlt(
    private val fragment: CardInfoFragment,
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
