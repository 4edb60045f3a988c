/*
 * Applies LiveData values to an email-code confirmation fragment. The action code fixed at
 * construction decides how the untyped value is cast and which views it changes. Loading and error
 * handling go to the parent fragment, which must be a ProfileFragment or the cast throws.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.events.CardActionEvent
import app.main.ProfileFragment
import app.log.ErrorLogger
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import java.text.SimpleDateFormat
import java.util.Calendar

class ConfirmStateObserver(private val fragment: EmailCodeConfirmFragment, private val action: Int) :
    Observer<Any?> {

    override fun onChanged(a: Any?) {
        when (action) {
            0 -> {
                val isComplete = a as Boolean
                val code = fragment.codeInputView.getCode()
                // Enablement is recomputed on every value and holds only for exactly four entered
                // characters, while confirmation starts only when the value itself is true.
                fragment.viewModel.isEnabled.value = code != null && code.length == 4
                if (isComplete) {
                    fragment.lifecycleScope.launch { fragment.confirmCode() }
                }
            }
            1 -> {
                val show = a as Boolean
                // INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
                val desiredVisibility = if (!show) View.INVISIBLE else View.VISIBLE
                fragment.buttonConfirm.visibility = desiredVisibility
            }
            2 -> {
                if (a as Boolean)
                    (fragment.requireParentFragment() as ProfileFragment)
                        .showLoading()
                else {
                    val activity = fragment.requireParentFragment() as ProfileFragment
                    activity.launchHideJob()
                }
            }
            3 -> {
                val returnTimer = a as Int
                // Values from 100 to 199 carry the wait time in minutes, offset by 100
                if (returnTimer in 100..199) {
                    val waitMinutes = returnTimer - 100
                    val maximumDate = Calendar.getInstance().apply { add(Calendar.MINUTE, waitMinutes) }
                    val formatter = SimpleDateFormat("dd.MM.yyyy HH:mm")
                    val formattedDate = formatter.format(maximumDate.time)
                    val formattedString = fragment.getString(R.string.number_to_spam).format(formattedDate)
                    fragment.descriptionStatusText.text = formattedString
                    fragment.buttonConfirm.visibility = View.INVISIBLE
                } else {
                    fragment.descriptionStatusText.text = ""
                }
            }
            4 -> {
                val failDetails = a as CardActionEvent
                // The back press comes first when requested, but the error is reported in both
                // cases.
                if (failDetails.goBack)
                    (fragment.requireParentFragment() as ProfileFragment).handleBackPress()
                (fragment.requireParentFragment() as ProfileFragment).handleError(failDetails.error)
            }

            else -> {

                // A false value changes nothing; true hides the button, turns the input red and
                // shows the resend error with a support hint.
                if (a as Boolean) {
                    fragment.buttonConfirm.visibility = View.INVISIBLE
                    fragment.buttonConfirm.visibility = View.INVISIBLE
                    val ctx = App.getAppContext()
                    fragment.codeInputView.setUnderlineColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.app_red))
                    fragment.confirmStatus.text = fragment.getString(R.string.resend_error)
                    ErrorLogger.setTextColorRes(fragment.confirmStatus, R.color.app_red)
                    fragment.codeInputView.error = "  "
                    fragment.descriptionStatusText.text = fragment.getString(R.string.contact_support_hint)
                }
            }
        }
    }

}
