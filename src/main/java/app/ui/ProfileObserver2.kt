package app.ui

import android.view.View
import androidx.lifecycle.Observer
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.main.ProfileFragment
import app.events.CardActionEvent

/**
 * Reacts to observed values for PersonalEditFragment. The case decides what type the value must be
 * and which field, view model or parent ProfileFragment call follows, so each observer must be
 * attached to data of the matching type.
 */
class ProfileObserver2(val case:Int, val personalEditFragment: PersonalEditFragment): Observer<Any?> {
    override fun onChanged(value: Any?) {
        when(case) {
            0->{
                // Case 0 needs a Boolean: true shows the save button, false removes it from the
                // layout.
                personalEditFragment.buttonSave.visibility =
                    if (value as Boolean) View.VISIBLE else View.GONE
            }
            // Case 1 refills both fields from SecureSettings only when the value is true; false
            // does nothing.
            1->if (value as Boolean){
                personalEditFragment.editFirstName.setText(SecureSettings.firstName)
                personalEditFragment.editLastName.setText(SecureSettings.lastName)
            }
            2->{
                if (value as Boolean) (personalEditFragment.requireParentFragment() as ProfileFragment).showLoading()
                else{
                    // When loading ends, the changed state is recomputed from the fields before
                    // the parent's hide job is launched.
                    personalEditFragment.viewModel.updateChangedState(
                        personalEditFragment.editFirstName.text.toString(),
                        personalEditFragment.editLastName.text.toString()
                    )
                    (personalEditFragment.requireParentFragment() as ProfileFragment).launchHideJob()
                }

            }
            3->{
                val event = value as CardActionEvent
                // Back navigation happens only when the event flag is set, but the event's error
                // is passed to handleError in both cases.
                if(event.flag) (personalEditFragment.requireParentFragment() as ProfileFragment).handleBackPress()
                (personalEditFragment.requireParentFragment() as ProfileFragment).handleError(event.error)

            }
            else->{
                // The value is logged before the Boolean cast, so it is recorded whatever it
                // holds; only true navigates back.
                Logger2.log(AppUtils, "UpdateProfile", value.toString())
                if (value as Boolean){
                    (personalEditFragment.requireParentFragment() as ProfileFragment).handleBackPress()
                }
            }
        }

    }
}
