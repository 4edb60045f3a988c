/*
 * Returns one of three objects from the host activity of a VirtualCardsFragment, picked by case: 0
 * gives its view model store, 1 its default creation extras, and any other value its default
 * factory.
 */
package app.ui

class ActivityStoreProvider(val virtualCardsFragment: VirtualCardsFragment, val case:Int) :
    (() -> Any) {
    override fun invoke(): Any {
       return when(case) {
            0->virtualCardsFragment.requireActivity().viewModelStore
            1->virtualCardsFragment.requireActivity().defaultViewModelCreationExtras
            else->virtualCardsFragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
