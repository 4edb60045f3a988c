package app.ui

import kotlin.jvm.internal.Lambda

class ViewModelOwnerProvider(
    private val who: ServiceFragment, private val id: Int
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return when (id) {
            0 -> who.requireActivity().viewModelStore
            1 -> who.requireActivity().defaultViewModelCreationExtras
            2 -> who.requireActivity().defaultViewModelProviderFactory
            else -> who
        }
    }
}
