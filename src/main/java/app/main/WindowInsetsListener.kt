/*
 * Recomputes bottom navigation visibility each time window insets reach the view. Navigation is
 * shown only when the keyboard is hidden and none of the sign-up, splash, PIN pad, card web view
 * or card issue screens is visible; a null fragment counts as hidden. The insets are then passed
 * on to the view's own handling.
 */
package app.main

import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import ru.cyvezo.transport.activity.NewMainActivity

class WindowInsetsListener(private val activity: NewMainActivity) :
    View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        /* 8 is the IME insets type */
        val imeVisible = WindowInsetsCompat.toWindowInsetsCompat(insets, view).isVisible(WindowInsetsCompat.Type.ime())

        /* check sign up is active */
        val signUpFragment: Fragment? = activity.signupFragment
        val signUpActive: Boolean = signUpFragment != null && signUpFragment.isVisible()

        /* check splash is active */
        val splashFragment: Fragment? = activity.splashFragment
        val splashActive: Boolean = splashFragment != null && splashFragment.isVisible()

        /* check PIN pad is active */
        val pinpadFragment: Fragment? = activity.pinPadFragment
        val padActive: Boolean = pinpadFragment != null && pinpadFragment.isVisible()

        /* check web view is active */
        val toolsFragment: Fragment? =
            activity.transportCardFragment?.webViewFragment
        val toolsActive: Boolean = toolsFragment != null && toolsFragment.isVisible()

        /* check card issue is active */
        val issueFragment: Fragment? =
            activity.virtualCardIssueFragment?.cardIssueRequest
        val issueActive: Boolean = issueFragment != null && issueFragment.isVisible()

        // With the keyboard up, navigation stays hidden even when no overlay screen is visible,
        // because keyboardHidden is false.
        val keyboardHidden = !imeVisible

        /* handle navigation view */
        activity.setNavigationVisible(
            keyboardHidden && !(signUpActive || splashActive || padActive || toolsActive || issueActive)
        )
        // A set listener replaces the view's default inset handling, so calling the view's own
        // onApplyWindowInsets keeps that default behaviour.
        return view.onApplyWindowInsets(insets)
    }
}
