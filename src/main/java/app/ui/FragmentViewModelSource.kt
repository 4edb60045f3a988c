/*
 * Returns the host activity's ViewModel store, creation extras or provider factory for the owner
 * sheet, chosen by index: 0 and 3 give the store, 1 and 4 the extras, anything else the factory.
 */
package app.ui

/** Отдаёт хранилище, extras или фабрику ViewModel активности [owner] по [index]. */
class FragmentViewModelSource(
    val owner: VirtualCardFirstBannerSheet,
    val index: Int,
) : () -> Any {
    override fun invoke(): Any = when (index) {
        0 -> owner.requireActivity().viewModelStore
        1 -> owner.requireActivity().defaultViewModelCreationExtras
        2 -> owner.requireActivity().defaultViewModelProviderFactory
        3 -> owner.requireActivity().viewModelStore
        4 -> owner.requireActivity().defaultViewModelCreationExtras
        else -> owner.requireActivity().defaultViewModelProviderFactory
    }
}
