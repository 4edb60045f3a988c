package app.ui

/** Отдаёт хранилище, extras или фабрику ViewModel активности [owner] по [index]. */
class ActivityViewModelSource2(
    val owner: CardCreatedFragment,
    val index: Int,
) : () -> Any {
    /**
     * 0 gives the store, 1 the extras, any other index the factory.
     */
    override fun invoke(): Any = when (index) {
        0 -> owner.requireActivity().viewModelStore
        1 -> owner.requireActivity().defaultViewModelCreationExtras
        else -> owner.requireActivity().defaultViewModelProviderFactory
    }
}
