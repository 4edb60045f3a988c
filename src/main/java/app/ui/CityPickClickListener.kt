/*
 * Handles two clicks on the signup city screen, picked by case. Case 0 opens a city bottom sheet
 * and keeps it in the fragment's adapter field. Any other value moves the parent SignupFragment
 * on, either by loading home data or by showing the profile.
 */
package app.ui

import android.view.View
import app.analytics2.AppState
import app.analytics2.SecureSettings
import app.main.SignupFragment

class CityPickClickListener(val case:Int, private val fragment:SignupCityFragment): View.OnClickListener {
    override fun onClick(p0: View?) {

       when(case){
           0->{
               // A sheet still showing is dismissed before it is replaced, so two sheets are not
               // shown at once.
               if (fragment.adapter != null && fragment.adapter!!.isVisible) {
                   fragment.adapter?.dismiss()
               }
               val cities = fragment.regionMapViewModel.cityList.value ?: emptyList()
               // With nothing selected, -1 is passed as the sheet's index; a null city list
               // becomes an empty one.
               val selectedIndex = fragment.regionMapViewModel.selectedMapId.value as Int? ?: -1
               val sheet = CityBottomSheet(cities, selectedIndex, fragment.rootView.height)
               fragment.adapter = sheet
               // The user's pick comes back through MultiActionCallback, built with this fragment
               // and case 11.
               sheet.cityCallback = MultiActionCallback(fragment, 11)
               sheet.show(
                   fragment.childFragmentManager,
                   "CityBottomSheetDialogFragment"
               )
           }
           else->{
               // Home data loads only when both flags are true; otherwise the profile is observed
               // before the profile screen is shown.
               if (SecureSettings.needsKeyReset && AppState.signupEnabled) {
                   (fragment.parentFragment as SignupFragment).loadHomeData()
               }
               else{
                   (fragment.parentFragment as SignupFragment).observeProfile()
                   (fragment.parentFragment as SignupFragment).showProfileFragment()
               }
           }
       }

    }
}
