/*
 * Shows the region selector from HomeFragment when multi-region mode is on and the region list has
 * at least two entries. It reuses the city_fragment tag, so it takes the same slot in
 * include_main. Otherwise it either closes the main screen or shows the mail fragment.
 */
package app.main

import androidx.fragment.app.a_2
import app.analytics2.AppState
import app.analytics2.SecureSettings
import app.ui.SignupRegionFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

internal suspend fun HomeFragment.showCityFragment(reverseUp: Boolean) {
    /* got more than 1 city? */
    val anyRegion = AppState.multiRegion
    if (anyRegion) {
        val hasRegions  = this.regionMapModel.value.regionList.value ?: emptyList()
        if (hasRegions.size > 1) {
            /* init region fragment */
            this.servicesFragment = SignupRegionFragment()

            /* fragment config */
            val ft = a_2(this.childFragmentManager)
            ft.e(
                if (!reverseUp) R.anim.slide_right_in else R.anim.map_in,
                if (reverseUp) R.anim.map_out else R.anim.map_in
            )
            ft.d(R.id.include_main, servicesFragment!!, "city_fragment")
            ft.h()

            /* hide home up button */
            (activity as NewMainActivity).setHomeUpEnabled(false);
            return
        }
    }
    // Reached with one region or none, or with multi-region mode off; the main screen closes only
    // when a key reset is also needed.
    if (AppState.multiRegion && SecureSettings.needsKeyReset()){
        closeMainScreen()
    } else {
        showMailFragment(false)
    }
}
