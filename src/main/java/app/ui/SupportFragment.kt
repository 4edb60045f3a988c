/*
 * Builds the support screen from the fragment_support layout. It shows a logo sized from settings,
 * then phone, email and site rows filled from the company contact item, up to seven social icons,
 * and a feedback button. A row whose value is null or empty is hidden. Each element that is shown
 * gets a SupportClickListener carrying this fragment and a numeric action code. All views are
 * bound in onCreateView, so the lateinit fields can be used only after it has run.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.card.sync.CompanyInfo
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.SupportFragmentViewModel

/**
 * Экран поддержки. Показывает контакты компании (телефон, email, сайт),
 * соцсети и кнопку обратной связи.
 */
class SupportFragment : BaseFragment() {
    /**
     * viewModels() creates the model lazily and scopes it to this fragment; the public viewModel
     * getter only forwards to this delegate.
     */
    private val viewModelDelegate by viewModels<SupportFragmentViewModel>()
    val viewModel: SupportFragmentViewModel
        get() = viewModelDelegate

    lateinit var logo: ImageView
    lateinit var phoneIcon: ImageView
    lateinit var phoneText: TextView
    lateinit var phoneDivider: View
    lateinit var emailIcon: ImageView
    lateinit var emailText: TextView
    lateinit var emailDivider: View
    lateinit var webIcon: ImageView
    lateinit var webText: TextView

    lateinit var socialIcon01: ImageView
    lateinit var socialIcon02: ImageView
    lateinit var socialIcon03: ImageView
    lateinit var socialIcon04: ImageView
    lateinit var socialIcon05: ImageView
    lateinit var socialIcon06: ImageView
    lateinit var socialIcon07: ImageView
    lateinit var feedbackButton: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_support, container, false)

        // Логотип компании из drawable
        logo = view.findViewById(R.id.logo)
        // The logo drawable and its width share are read from SecureSettings. The width goes into
        // matchConstraintPercentWidth, and requestLayout makes the new constraint take effect.
        val logoId = SecureSettings.getDrawableId(6, "logo_support", null, false)
        logo.setImageResource(logoId)
        val imageParams = logo.layoutParams as ConstraintLayout.LayoutParams
        val logoWidthPercent = SecureSettings.getDimensionFloat("supportLogoWidthPercent", null)
        imageParams.matchConstraintPercentWidth = logoWidthPercent
        logo.requestLayout()

        // Телефон
        phoneIcon = view.findViewById(R.id.icon_phone)
        phoneText = view.findViewById(R.id.text_phone)
        phoneDivider = view.findViewById(R.id.section_divider)
        
        // A missing contact item or a null phone becomes an empty string, which hides the icon,
        // the text and this section's divider.
        val phone = CompanyInfo.getContactItem()?.phone ?: ""
        if (phone.isNotEmpty()) {
            phoneText.text = phone
            // Клик по телефону
            phoneIcon.setOnClickListener(SupportClickListener(this, 0))
            phoneText.setOnClickListener(SupportClickListener(this, 14))
        } else {
            phoneIcon.visibility = View.GONE
            phoneText.visibility = View.GONE
            phoneDivider.visibility = View.GONE
        }

        // Email
        emailIcon = view.findViewById(R.id.icon_email)
        emailText = view.findViewById(R.id.text_email)
        emailDivider = view.findViewById(R.id.section_divider_02)
        
        // The contact item is read again for each section, so email visibility depends only on its
        // own field.
        val email = CompanyInfo.getContactItem()?.email ?: ""
        if (email.isNotEmpty()) {
            emailText.text = email
            // Клик по email
            emailIcon.setOnClickListener(SupportClickListener(this, 15))
            emailText.setOnClickListener(SupportClickListener(this, 1))
        } else {
            emailIcon.visibility = View.GONE
            emailText.visibility = View.GONE
            emailDivider.visibility = View.GONE
        }

        // Сайт
        webIcon = view.findViewById(R.id.icon_web)
        webText = view.findViewById(R.id.text_web)
        
        // Unlike phone and email, the site row has no divider to hide.
        val site = CompanyInfo.getContactItem()?.site ?: ""
        if (site.isNotEmpty()) {
            webText.text = site
            // Клик по сайту
            webIcon.setOnClickListener(SupportClickListener(this, 2))
            webText.setOnClickListener(SupportClickListener(this, 3))
        } else {
            webIcon.visibility = View.GONE
            webText.visibility = View.GONE
        }

        // Соцсети
        socialIcon01 = view.findViewById(R.id.icon_social_facebook)
        socialIcon02 = view.findViewById(R.id.icon_social_instagram)
        socialIcon03 = view.findViewById(R.id.icon_social_vk)
        socialIcon04 = view.findViewById(R.id.icon_social_ok)
        socialIcon05 = view.findViewById(R.id.icon_social_zen)
        socialIcon06 = view.findViewById(R.id.icon_social_viber)
        socialIcon07 = view.findViewById(R.id.icon_social_tg)
        
        // Slots are filled in this list order, not matched by network: the first valid type goes
        // into the view with the facebook id, whatever that type is.
        val allSocialIcons = arrayListOf<ImageView>(
            socialIcon01, socialIcon02, socialIcon03, socialIcon04, socialIcon05, socialIcon06, socialIcon07
        )
        
        // Все возможные типы соцсетей
        val knownSocialTypes = requireContext().resources.getStringArray(R.array.social_types).toList()
        
        // Получить соцсети из данных компании
        val social = CompanyInfo.getContactItem()?.social ?: emptyList()
        val socialTypes = social.map { it.type }
        
        // Фильтруем только известные и отображаем
        val validSocialTypes = socialTypes.filter { it in knownSocialTypes }
        
        // Иконки занимаются по порядку только поддерживаемыми типами
        var iconIndex = 0
        for (socialType in validSocialTypes) {
            // At most seven types get an icon; any later ones are skipped.
            if (iconIndex < allSocialIcons.size) {
                // An exception while setting up an icon is swallowed and leaves iconIndex
                // unchanged, so the next type reuses the same slot.
                try {
                    val icon = allSocialIcons[iconIndex]
                    // A type that passes the array filter but matches no branch hits continue
                    // before iconIndex++, so it takes no slot. Example: for vk, then an unmatched
                    // type, then telegram, vk fills slot 0 and telegram fills slot 1.
                    val (drawableId, action) = when (socialType) {
                        "facebook" -> R.drawable.ic_social_facebook to 10
                        "instagram" -> R.drawable.ic_social_instagram to 6
                        "vk" -> R.drawable.ic_social_vk to 9
                        "ok" -> R.drawable.ic_social_ok to 4
                        "zen" -> R.drawable.ic_social_zen to 11
                        "viber" -> R.drawable.ic_social_viber to 5
                        "whatsapp" -> R.drawable.ic_social_whatsapp to 8
                        "telegram" -> R.drawable.ic_social_tg to 7
                        "youtube" -> R.drawable.ic_social_yt to 12
                        else -> continue
                    }
                    icon.setImageResource(drawableId)
                    // Only this line makes icons visible; unused slots keep whatever visibility
                    // the layout gives them.
                    icon.visibility = View.VISIBLE
                    icon.setOnClickListener(SupportClickListener(this, action))
                    iconIndex++
                } catch (e: Exception) {
                }
            }
        }
        
        // Обратная связь
        feedbackButton = view.findViewById(R.id.btnFeedback)
        // The listener is attached even when the feature flag hides the button just below.
        feedbackButton.setOnClickListener(SupportClickListener(this, 13))
        
        // Скрываем кнопку обратной связи, если флаг выключен
        feedbackButton.visibility = if (FeatureFlags.isFeedbackEnabled()) View.VISIBLE else View.GONE

        // The observer is bound to viewLifecycleOwner, so it stops with the view rather than with
        // the fragment.
        viewModel.isLoading.observe(viewLifecycleOwner, ValueObserver(this, 2))

        setHasOptionsMenu(true)
        return view
    }
}
