package app.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import ru.cyvezo.transport.R

/** Navigation actions leaving the sign-up e-mail step. */
class SignupEmailFragmentDirections private constructor() {
    companion object {
        fun actionSignupEmailFragmentToSignupCaptchaFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_signupEmailFragment_to_signupCaptchaFragment)
    }
}
