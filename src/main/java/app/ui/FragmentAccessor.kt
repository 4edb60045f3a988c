/*
 * A zero-argument lambda that returns parts of MapFragment's activity by handler: 0 gives the
 * ViewModel store, 1 the creation extras, 2 the factory, and any other value the fragment itself.
 */
package app.ui

import kotlin.jvm.internal.Lambda

class FragmentAccessor(
    val field: MapFragment,
    val handler: Int
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return when (handler) {
            0 -> field.requireActivity().viewModelStore

            1 -> field.requireActivity().defaultViewModelCreationExtras

            2 -> field.requireActivity().defaultViewModelProviderFactory

            else -> field
        }
    }
}
