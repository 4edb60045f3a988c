/*
 * Returns the host activity's view-model store, default creation extras or default factory,
 * depending on action. Codes 0-2 and 3-5 give the same three values, and any other code returns
 * the fragment itself.
 */
package app.ui

class FragmentOwnerProvider(val action: Int, val fragment: SettingsFragment) : Function0<Any?> {


    override fun invoke(): Any {

        return when (action) {

            0 -> fragment.requireActivity().viewModelStore

            1 -> fragment.requireActivity().defaultViewModelCreationExtras

            2 -> fragment.requireActivity().defaultViewModelProviderFactory

            3 -> fragment.requireActivity().viewModelStore

            4 -> fragment.requireActivity().defaultViewModelCreationExtras

            5 -> fragment.requireActivity().defaultViewModelProviderFactory

            else -> fragment

        }

    }


}
