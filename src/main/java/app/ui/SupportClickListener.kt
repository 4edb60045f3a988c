/*
 * Routes clicks on support-screen buttons to the fragment's view model, using the action code
 * passed in at construction. The call and lost-card codes dial a phone, while the email code and
 * any unknown code compose an email. Both bank codes open a website, and the social codes open a
 * link keyed by a lowercase network name. The feedback code asks NewMainActivity to show feedback
 * with false.
 */
package app.ui

import android.view.View
import ru.cyvezo.transport.activity.NewMainActivity

/**
 * Анонимный класс слушателя кликов для кнопок экрана поддержки.
 */
class SupportClickListener(
    private val fragment: SupportFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            CALL_SUPPORT -> fragment.viewModel.dialPhone(fragment.requireContext())
            EMAIL_SUPPORT -> fragment.viewModel.composeEmail(fragment.requireContext())
            // Both bank codes make the same openWebsite call, and nothing passed here tells them
            // apart.
            BANK_APP_TINKOFF -> fragment.viewModel.openWebsite(fragment.requireContext())
            BANK_APP_SBER -> fragment.viewModel.openWebsite(fragment.requireContext())
            SOCIAL_OK -> fragment.viewModel.openSocialLink(fragment.requireContext(), "ok")
            SOCIAL_VIBER -> fragment.viewModel.openSocialLink(fragment.requireContext(), "viber")
            SOCIAL_INSTAGRAM -> fragment.viewModel.openSocialLink(
                fragment.requireContext(), "instagram"
            )

            SOCIAL_TELEGRAM -> fragment.viewModel.openSocialLink(
                fragment.requireContext(), "telegram"
            )

            SOCIAL_WHATSAPP -> fragment.viewModel.openSocialLink(
                fragment.requireContext(), "whatsapp"
            )

            SOCIAL_VK -> fragment.viewModel.openSocialLink(fragment.requireContext(), "vk")
            SOCIAL_FB -> fragment.viewModel.openSocialLink(fragment.requireContext(), "facebook")
            SOCIAL_ZEN -> fragment.viewModel.openSocialLink(fragment.requireContext(), "zen")
            SOCIAL_YT -> fragment.viewModel.openSocialLink(fragment.requireContext(), "youtube")
            // This casts the hosting activity, so it throws if the host is not a NewMainActivity
            // or if the fragment is detached and activity is null.
            FEEDBACK_BUTTON -> (fragment.activity as NewMainActivity).showFeedback(false)
            LOST_STOLEN_CARD -> fragment.viewModel.dialPhone(fragment.requireContext())
            else -> fragment.viewModel.composeEmail(fragment.requireContext())
        }
    }

    /**
     * The codes run from 0 to 14 with no gaps, and FEEDBACK_BUTTON is 13 though listed first. Any
     * value outside that range falls through to composeEmail.
     */
    companion object {
        const val FEEDBACK_BUTTON: Int = 13
        const val CALL_SUPPORT: Int = 0
        const val EMAIL_SUPPORT: Int = 1
        const val BANK_APP_TINKOFF: Int = 2
        const val BANK_APP_SBER: Int = 3
        const val SOCIAL_OK: Int = 4
        const val SOCIAL_VIBER: Int = 5
        const val SOCIAL_INSTAGRAM: Int = 6
        const val SOCIAL_TELEGRAM: Int = 7
        const val SOCIAL_WHATSAPP: Int = 8
        const val SOCIAL_VK: Int = 9
        const val SOCIAL_FB: Int = 10
        const val SOCIAL_ZEN: Int = 11
        const val SOCIAL_YT: Int = 12
        const val LOST_STOLEN_CARD: Int = 14
    }
}
