/*
 * Routes values from several observed sources to the signup email screen, with kind choosing how
 * each value is read and what it changes. Each branch casts obj to the type that its kind expects,
 * so registering the observer under the wrong kind fails with a ClassCastException. Branches
 * either edit the fragment's views directly or delegate to the parent fragment, which must be a
 * SignupFragment for those casts to hold. One branch starts work through CoroutineLauncher.
 */
package app.ui

import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.main.SignupFragment
import app.events.CardActionEvent
import a.CoroutineLauncher
import html.HtmlUtils
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class SignupObserver2(val fragment: SignupEmailFragment, val kind: Int) : Observer<Any> {
    override fun onChanged(obj: Any) {
        when (kind) {
            0 -> {
                val offer = obj as String
                // An empty offer hides the text with GONE so it takes no space; otherwise the
                // offer is inserted into the string resource as HTML, and LinkMovementMethod makes
                // its links tappable.
                if (offer.isNotEmpty()) {
                    fragment.offerText.visibility = View.VISIBLE
                    val offerLink = fragment.getString(R.string.email_show_offer)
                    fragment.offerText.text = HtmlUtils.fromHtml(String.format(offerLink, offer), 63)
                    fragment.offerText.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    fragment.offerText.visibility = View.GONE
                }
            }
            1 -> {
                val email = obj as String
                if (email.isNotEmpty()) {
                    fragment.editEmail.setText(email)
                    // Focus moves only when an email was supplied; titleText may be null, in which
                    // case nothing takes focus.
                    fragment.titleText?.requestFocus()
                }
            }
            2 -> {
                val actionEvent = obj as CardActionEvent
                (fragment.parentFragment as SignupFragment).showError(actionEvent.error)
            }
            3 -> {
                val visible = obj as Boolean
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift.
                fragment.nextButton.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
            4 -> {
                val visibility = obj as Int
                fragment.logo.visibility = visibility
                // Hiding the logo also resets its vertical bias to 0; layoutParams is reassigned
                // and requestLayout called so the change is applied.
                if (visibility == View.INVISIBLE) {
                    val layoutParams = fragment.logo.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.verticalBias = 0f
                    fragment.logo.layoutParams = layoutParams
                    fragment.logo.requestLayout()
                }
            }
            5 -> {
                val imageId = obj as Int
                // A failed image load hides the logo instead of propagating the exception.
                try {
                    fragment.logo.setImageResource(imageId)
                } catch (e: Exception) {
                    fragment.logo.visibility = View.GONE
                }
            }
            6 -> {
                val error = obj as Boolean
                // The fragment's lifecycleScope is handed to the launcher along with the error
                // flag.
                CoroutineLauncher.launch(fragment.lifecycleScope, null, null, MailErrorCoroutine(fragment, error))
            }
            7 -> {
                val resId = obj as Int
                val layoutParams = fragment.logo.layoutParams as ConstraintLayout.LayoutParams
                val typedValue = TypedValue()
                // The resource is read as a float through TypedValue, with references resolved,
                // and becomes the logo's vertical bias.
                fragment.resources.getValue(resId, typedValue, true)
                layoutParams.verticalBias = typedValue.float
                fragment.logo.layoutParams = layoutParams
                fragment.logo.requestLayout()
            }
            8 -> {
                val weight = obj as Float
                val layoutParams = fragment.logo.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.horizontalBias = weight
                fragment.logo.layoutParams = layoutParams
                fragment.logo.requestLayout()
            }
            9 -> {
                val error = obj as Boolean
                if (error) {
                    val signupFragment = fragment.parentFragment as SignupFragment
                    signupFragment.showMessage(fragment.getString(R.string.email_timeout_error))
                }
            }
            10 -> {
                val canceled = obj as Boolean
                // Every value is logged, false included.
                Logger2.log(AppUtils.tag, "SignupEmail", "updateCanceled $canceled")
                if (canceled) {
                    val signupFragment = fragment.parentFragment as SignupFragment
                    // A fresh confirm fragment is stored on the parent and swapped into
                    // homeMainHolder under the tag "confirm_fragment" with slide animations; the
                    // up button is then enabled.
                    signupFragment.confirmFragment = SignupConfirmFragment()
                    val fragmentManager = signupFragment.childFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left
                    )
                    fragmentTransaction.replace(R.id.homeMainHolder, signupFragment.confirmFragment!!, "confirm_fragment")
                    fragmentTransaction.commit()
                    (signupFragment.activity as NewMainActivity).setHomeUpEnabled(true)
                }
            }
            11 -> {
                val canceled = obj as Boolean
                // True loads the region map; otherwise news loads only when isLoading is exactly
                // false, so a null value loads nothing.
                if (canceled) {
                    (fragment.parentFragment as SignupFragment).loadRegionMap()
                } else if ((fragment.infoViewModel).isLoading.value == false) {
                    (fragment.parentFragment as SignupFragment).loadNewsData()
                }
            }
            else -> {
                val canceled = obj as Boolean
                // Any other kind follows the kind 11 rule, but is gated on signupViewModel.pending
                // instead.
                if (canceled) {
                    (fragment.parentFragment as SignupFragment).loadRegionMap()
                } else if (fragment.signupViewModel.pending.value == false) {
                    (fragment.parentFragment as SignupFragment).loadNewsData()
                }
            }
        }
    }
}
