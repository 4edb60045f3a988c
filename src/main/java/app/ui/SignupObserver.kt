/*
 * Applies LiveData emissions to the signup code confirmation screen, one observer instance per
 * kind. Each kind casts the emitted value to its own type with !!, so a null emission throws.
 * Kinds drive the confirm button, code underline, status texts, the logo's image and constraint
 * biases, and the resend and server-busy messages. Kinds 4 and 9 also read fragment and view model
 * state and trigger loading on the parent, which must be a SignupFragment.
 */
package app.ui

import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import java.text.SimpleDateFormat
import java.util.Calendar
import app.events.CardActionEvent
import app.main.SignupFragment
import ru.cyvezo.transport.App
import androidx.core.content.ContextCompat
import ru.cyvezo.transport.R

class SignupObserver(
    val fragment: SignupConfirmFragment,
    val kind: Int,
) : Observer<Any?> {
    override fun onChanged(p0: Any?) {
        when (kind) {
            0 -> {
                val showing = (p0!! as Boolean)
                
                // The code counts as complete only at exactly four characters; a null code gives a
                // null length, which is not 4, so false.
                fragment.signupViewModel.isCodeComplete.value = (
                    fragment.codeInputView.getCode()
                        ?.length == 4
                )
                
                // The keyboard hide is posted to the UI thread only for true; false leaves the
                // keyboard as it is.
                if (showing)
                    fragment.requireActivity().runOnUiThread(KeyboardHideRunnable(
                        fragment, 0))
            }
            
            1 -> {
                val show0 = p0!! as Boolean
                with(fragment.buttonConfirm)
                {
                    // INVISIBLE rather than GONE keeps the button's layout space, so neighbouring
                    // views don't shift.
                    visibility = when (show0) {
                        true -> View.VISIBLE
                        else -> View.INVISIBLE
                    }
                }
            }
            
            2 -> {
                val isError = p0!! as Boolean
                // Only true is handled; false restores nothing, so error colours and texts stay
                // until something else overwrites them.
                if (isError) {
                    with(fragment.buttonConfirm)
                    {
                        visibility = View.INVISIBLE
                    }
                    
                    with(fragment.buttonConfirm)
                    {
                        visibility = View.INVISIBLE
                    }
            
                    val context = App.lockHolder.appContext
                    with(fragment.codeInputView) {
                        setUnderlineColor(ContextCompat.getColor(context,
                            R.color.signup_status_error))
                    }
                    
                    with(fragment.confirmStatus) {
                        text = fragment.getString(R.string.signup_code_wrong)
                        setTextColor(ContextCompat.getColor(context,
                            R.color.signup_status_error))
                    }
                    
                    with(fragment.codeInputView) {
                        error = "  "
                    }
            
                    with(fragment.descriptionStatusText) {
                        text = fragment.getString(R.string.signup_code_wrong_description)
                    }
            
                }
            }
            
            3 -> {
                val visibility = (p0!! as Int)
                with(fragment.logo)
                {
                    setVisibility(visibility)
                    // Vertical bias 0 pins the hidden logo to the top of its constraints;
                    // reassigning layoutParams and calling requestLayout make the changed bias
                    // take effect.
                    if (visibility == View.INVISIBLE) {
                        with(
                            layoutParams as ConstraintLayout.LayoutParams
                        )
                        {
                            verticalBias = 0.0f
                            fragment.logo.layoutParams = this
                            fragment.logo.requestLayout()
                        }
                    }
                }
            }
            
            4 -> {
                val canLoad = (p0!! as Boolean)
                // While region loading is still true on first resume, the map load is retried and
                // isFirstResume stays true, so a later emission can still reach the refresh
                // branch.
                if (fragment.isFirstResume &&
                    fragment.regionMapViewModel.isRegionLoading.getValue() == true
                ) {
                    (fragment.parentFragment as SignupFragment)
                        .loadRegionMap()
                }
                else if (fragment.isFirstResume)
                {
                    // Cleared before refreshing so the location refresh runs only once.
                    fragment.isFirstResume = false
                    (fragment.parentFragment as SignupFragment)
                        .refreshLocationData()
                }
            }
            
            5 -> {
                val firstResume = (p0!! as Int)
                fragment.logo.setImageResource(firstResume)
            }
            
            6 -> {
                val color = (p0!! as Int)
                with(fragment.logo.layoutParams as ConstraintLayout.LayoutParams)
                {
                    val value = TypedValue()
                    // The Int is a resource id; resolveRefs true follows references to the final
                    // value, whose float becomes the vertical bias, e.g. 0.3 places the logo 30%
                    // down its vertical range.
                    fragment.resources.getValue(color, value, true)
                    verticalBias = value.getFloat()
                    fragment.logo.layoutParams = this
                    fragment.logo.requestLayout()
                }
            }
            
            7 -> {
                val color = (p0!! as Float)
                with(fragment.logo.layoutParams as ConstraintLayout.LayoutParams)
                {
                    // Unlike kind 6, the bias arrives as a float directly, 0 meaning the start
                    // side and 1 the end side.
                    horizontalBias = color
                    fragment.logo.layoutParams = this
                    fragment.logo.requestLayout()
                }
                
            }
            
            8 -> {
                with(fragment){
                val timeText = (p0!! as String)
                val message = getString(R.string.signup_code_resend_at)
                descriptionText.text = String.format(message, timeText)
                }
            }
            
            9 -> {
                val isLoading = (p0!! as Boolean)
                // true loads the region map; false loads news only when signup isLoading is false
                // or null.
                if (isLoading) {
                    (fragment.parentFragment as SignupFragment).loadRegionMap()
                } else if (fragment.signupViewModel.isLoading.getValue() != true)(fragment
                        .parentFragment as SignupFragment).loadNewsData()
            }
            
            10 -> {
                val validTimeRemaining = (p0!! as Int)
                // Values 100 to 199 encode a server busy wait in minutes offset by 100: 130 adds
                // 30 minutes to now, shows that moment as dd.MM.yyyy HH:mm and hides the confirm
                // button.
                if (validTimeRemaining in 100..199) {
                    val message = fragment.getString(R.string.signup_server_busy)
                    val remainingTimeBusyServer = validTimeRemaining - 100
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.MINUTE, remainingTimeBusyServer)
                    val formattedDate = SimpleDateFormat("dd.MM.yyyy HH:mm")
                        .format(calendar.time)
                    with(fragment.descriptionStatusText) {
                        text = String.format(message, formattedDate)
                    }
                    with(fragment.buttonConfirm) {
                        visibility = View.INVISIBLE
                    }
                } else {
                    // Any other value clears the status text and leaves the button visibility
                    // unchanged.
                    with(fragment.descriptionStatusText) {
                        text = ""
                    }
                }
            }
            
            else -> {
                // Any kind above 10 expects a CardActionEvent and passes its value to the parent's
                // showError.
                val errorText = p0!! as CardActionEvent
                (fragment.parentFragment as SignupFragment).showError(errorText.value)
            }
        }
    }
    
}
