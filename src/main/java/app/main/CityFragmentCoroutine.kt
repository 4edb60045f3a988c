/*
 * Chooses, once the region map is loaded, whether HomeFragment shows the city selector or moves
 * straight on. With multi-region mode or another registration and at least two cities, a
 * SignupCityFragment is placed into include_main under the tag city_fragment. Otherwise the flow
 * continues to home data, or to the profile or secure fragment that a feature flag picks.
 */
package app.main

import androidx.fragment.app.a_2
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.ui.SignupCityFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

internal suspend fun HomeFragment.loadCityFragment() {
    this.loadRegionMap()

    /* got more than 1 city? */
    val anyRegion = AppState.multiRegion

    if ((anyRegion || SecureSettings.hasOtherRegistration())) {
        val hasRegions  = this.regionMapModel.value.cityList.value ?:
        emptyList()
        // A single city, or a null list read as empty, skips the selector.
        if (hasRegions.size > 1) {
            /* init city select fragment */
            this.faqFragment = SignupCityFragment()

            /* fragment config */
            val ft = a_2(this.childFragmentManager)
            ft.e(R.anim.slide_right_in, R.anim.map_in)
            ft.d(
                R.id.include_main,
                faqFragment!!,
                "city_fragment"
            )
            ft.h()
            val mainActivity = activity as NewMainActivity
            // Up is enabled only when a key reset is needed and the region list, not the city
            // list, holds two or more entries.
            val hasSelected = SecureSettings.needsKeyReset() &&
                    (this.regionMapModel.value.regionList.value ?: emptyList()).size > 1

            /* update home up button */
            mainActivity.setHomeUpEnabled(hasSelected)
            return
        }
    }

    /* skip city select fragment */
    if (SecureSettings.needsKeyReset() && AppState.multiRegion){
        loadHomeData()
    } else {
        observeProfile()

        /* show profile or secure fragment */
        if (FeatureFlags.isProfileEnabled()) {
            showProfileFragment()
        } else {
            showSecureFragment()
        }
    }
}
