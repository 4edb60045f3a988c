package app.ui

/**
 * Maps case to the host activity's view model store, creation extras or factory through three
 * fixed lists that together cover 0 to 26. A value outside them, such as 27 or a negative one,
 * returns the fragment itself.
 */
class ActivityViewModelSource4(val citySelectionFragment: CitySelectionFragment, val case:Int) : Function0<Any> {
    override fun invoke(): Any {
        return when(case) {
            0,3,6,9,10,13,16,21,24->citySelectionFragment.requireActivity().viewModelStore
            1,4,7,11,14,17,19,22,25->citySelectionFragment.requireActivity().defaultViewModelCreationExtras
            2,5,8,12,15,18,20,23,26->citySelectionFragment.requireActivity().defaultViewModelProviderFactory
            else->citySelectionFragment
        }
    }
}
