/*
 * Handles one observed stream for the email edit screen. The branch is fixed at construction and
 * chooses among filling the email, loading, errors, validity, busy state or next-button
 * visibility. Branches 1 to 3 act on the parent, which must be a ProfileFragment or the cast
 * throws. Each branch casts value to its expected type, so a mismatched stream fails with
 * ClassCastException.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppState
import app.analytics2.SecureSettings
import app.main.ProfileFragment
import app.main.ShowEditEmail
import ru.cyvezo.transport.R
import app.api.ApiException
import app.events.CardActionEvent
import kotlinx.coroutines.launch

class ProfileStateObserver(val owner: EmailEditFragment, val branch: Int) :
    Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (branch) {
            0 -> {

                val flag = value as Boolean
                // The field is filled from SecureSettings only when the flag is true; false leaves
                // the text unchanged.
                if (flag) {

                    val o = AppState
                    val email = SecureSettings.getEmail()
                    owner.editEmail.setText(email)
                }

            }

            1 -> {

                val flag = value as Boolean
                // True shows loading and returns; false starts the parent's hide job.
                if (flag) {

                    (owner.requireParentFragment() as ProfileFragment).showLoading()
                    return
                }

                (owner.requireParentFragment() as ProfileFragment).launchHideJob()
            }

            2 -> {

                val err = value as CardActionEvent

                // closeFlow triggers back handling, but processing continues, so the error is
                // still shown or handled afterwards.
                if (err.closeFlow) {
                    (owner.requireParentFragment() as ProfileFragment).handleBackPress()
                }

                val t = err.exception
                // ApiException code 1 shows the invalid-email string; every other error goes to
                // the parent's handleError.
                if (t is ApiException && t.code == 1) {
                    (owner.requireParentFragment() as ProfileFragment).showError(
                        owner.getString(R.string.error_invalid_email)
                    )
                    return
                }

                (owner.requireParentFragment() as ProfileFragment).handleError(t)
            }

            3 -> {

                val valid = value as Boolean
                if (valid) {

                    val vm = owner.viewModel
                    val text = owner.editEmail.text.toString()

                    // The current text goes to the view model before the edit-email dialog is
                    // launched in the parent's lifecycle scope.
                    vm.checkEmailChanged(text)

                    val parent = owner.requireParentFragment() as ProfileFragment
                    parent.lifecycleScope.launch {
                        ShowEditEmail(parent).show()
                    }
                }

            }

            4 -> {

                val busy = value as Boolean

                owner.lifecycleScope.launch {
                    EmailErrorCoroutine(owner, busy)
                }

            }

            else -> {

                // Branch values other than 0 to 4 all land here. GONE rather than INVISIBLE lets
                // the hidden button free its space.
                val visible = value as Boolean

                val btn = owner.buttonNext
                btn.visibility = if (visible) View.VISIBLE else View.GONE

            }
        }
    }
}
