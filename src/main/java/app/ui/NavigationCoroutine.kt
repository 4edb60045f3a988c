/*
 * Chooses which NewMainActivity refresh to run after a home navigation: when home is enabled it
 * always refreshes cards; otherwise cards refresh if any of three loading flags is true and the
 * home screen refreshes if none is.
 */
package app.ui

import ru.cyvezo.transport.activity.NewMainActivity

suspend fun navigateHome(
    isHomeEnabled: Boolean,
    homeFragment: HomeFragment
) {
    if (!isHomeEnabled) {
        val bannerState = homeFragment.bannersViewModel.isLoading.value
        // A null flag counts as not loading.
        if (bannerState == true ||
            homeFragment.newsViewModel.isLoading.value == true ||
            homeFragment.virtualCardViewModel.renewState.value == true
        ) {
            (homeFragment.requireActivity() as NewMainActivity).refreshCards()
        } else {
            (homeFragment.requireActivity() as NewMainActivity).refreshHome()
        }
    } else {
        (homeFragment.requireActivity() as NewMainActivity).refreshCards()
    }
}
