/*
 * Returns, by mode, the hosting activity's ViewModelStore, creation extras or factory, and the
 * fragment itself otherwise; requireActivity throws when detached.
 */
package app.ui

class FragmentViewModelProvider(
    private val fragment: NewsDetailFragment,
    private val mode: Int,
) : kotlin.jvm.functions.Function0<Any> {
    override fun invoke(): Any {
        return when (mode) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            2 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment
        }
    }
}
