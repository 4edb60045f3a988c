package app.ui

/**
 * Returns an activity-level object for a FeedbackFragment, picked by case: 0 and 3 give the view
 * model store, 1 and 4 the creation extras, 2 and 5 the factory. Any other value returns the
 * fragment itself.
 */
class ActivityViewModelProvider2(val case:Int,val feedbackFragment: FeedbackFragment) : Function0<Any> {
    override fun invoke(): Any {
        return when (case) {
            0,3 -> {
                feedbackFragment.requireActivity().viewModelStore
            }
            1,4 -> {
                feedbackFragment.requireActivity().defaultViewModelCreationExtras
            }
            2,5 -> {
                feedbackFragment.requireActivity().defaultViewModelProviderFactory
            }

            else -> {
                feedbackFragment
            }
        }
    }
}
