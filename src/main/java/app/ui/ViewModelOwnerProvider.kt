/*
 * Returns, by id, the host activity's ViewModelStore (0), creation extras (1) or factory (2), and
 * the fragment itself for any other id, cast unchecked to T.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class ViewModelOwnerProvider<T>(
    private val who: ServiceDetailFragment, private val id: Int
) : Lambda<T>(0), Function0<T> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T {
        return when (id) {
            0 -> who.requireActivity().viewModelStore
            1 -> who.requireActivity().defaultViewModelCreationExtras
            2 -> who.requireActivity().defaultViewModelProviderFactory
            else -> who
        } as T
    }
}
