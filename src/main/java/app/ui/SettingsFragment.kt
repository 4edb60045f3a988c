/*
 * A settings screen built as a fragment: onCreateView inflates the layout, binds every row to a
 * field, and wires listeners and LiveData observers that each carry an integer code and a
 * reference back to this fragment. Rows tied to an account are hidden or shown once, when the view
 * is created, depending on SecureSettings.refreshRegionId() and App.mapEnabled. On every onStart,
 * updateSettingsState recomputes visibility and content flags and writes them into the view
 * model's LiveData. Those writes reach the observers registered in onCreateView, so the view must
 * exist before onStart runs, which the fragment lifecycle ensures.
 */
package app.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.core.AppHelper
import com.google.android.material.switchmaterial.SwitchMaterial
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import app.ui.ProfileVisibilityObserver as SettingsObserver
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.SettingsFragmentViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class SettingsFragment : HiltFragment2() {

    /**
     * Scoped to this fragment, so it is recreated with the fragment; the two activity-scoped
     * models below are shared with other fragments of the same activity.
     */
    private val settingsViewModel: SettingsFragmentViewModel by viewModels()
    /**
     * Every read of the settings model in this class goes through this accessor rather than the
     * delegate directly.
     */
    fun getSettingsModel(): SettingsFragmentViewModel = settingsViewModel
    val regionMapViewModel : RegionMapViewModel by activityViewModels()
    /**
     * Read only in updateSettingsState, where its colorState decides whether a card can be added.
     */
    private val virtualCardViewModel : VirtualCardViewModel by activityViewModels()

    lateinit var firstNameTitle: TextView
    lateinit var firstNameValue: TextView
    lateinit var firstNameDivider: View
    lateinit var secondNameTitle: TextView
    lateinit var secondNameValue: TextView
    lateinit var secondNameDivider: View
    lateinit var emailTitle: TextView
    lateinit var emailValue: TextView
    lateinit var emailChange: ImageView
    lateinit var phoneValue : TextView
    lateinit var personalTitle: TextView
    lateinit var personalEdit: ImageView
    lateinit var profileDivider: View
    lateinit var profileDividerTop: View
    lateinit var favorites: TextView
    lateinit var favoritesDivider: View
    lateinit var paymethods: TextView
    lateinit var paymethodsDivider: View
    lateinit var securityTitle: TextView
    lateinit var pincode: SwitchMaterial
    lateinit var biometric: SwitchMaterial
    lateinit var logout: ImageView
    lateinit var pincodeText: TextView
    lateinit var biometricText: TextView
    lateinit var otherText: TextView
    lateinit var pinDivider: View
    lateinit var biometricDivider: View
    lateinit var otherDivider: View
    lateinit var logoutText: TextView
    lateinit var versionText: TextView
    lateinit var settingsTitle: TextView
    lateinit var notifications: TextView
    lateinit var notificationsDivider: View
    lateinit var location: TextView
    lateinit var locationDivider: View
    lateinit var contactTitle: TextView
    lateinit var contactDivider: View
    lateinit var cardsTitle: TextView
    lateinit var devices: TextView
    lateinit var devicesDivider: View
    lateinit var language: TextView
    lateinit var languageDivider: View
    var navigator: LanguageDialog? = null
    var analytics: LanguageBottomSheet? = null
    lateinit var unregisteredBanner: View
    lateinit var unregisteredBannerTitle: TextView
    lateinit var unregisteredBannerSubtitle: TextView
    lateinit var unregisteredBannerImage: ImageView
    lateinit var unregisteredBannerCard: CardView
    lateinit var virtual: TextView
    lateinit var virtualDivider: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Held in a lateinit field, so reading childManager before onCreateView throws
        // UninitializedPropertyAccessException.
        childManager = childFragmentManager
        val root = inflater.inflate(R.layout.item_settings, container, false)
        unregisteredBanner = root.findViewById(R.id.unregisteredBanner)
        unregisteredBannerImage = root.findViewById(R.id.unregisteredBannerImage)
        unregisteredBannerTitle = root.findViewById(R.id.unregisteredBannerTitle)
        unregisteredBannerSubtitle = root.findViewById(R.id.unregisteredBannerSubtitle)
        unregisteredBannerCard = root.findViewById(R.id.unregisteredBannerCard)
        personalTitle = root.findViewById(R.id.personal_title)
        personalEdit = root.findViewById(R.id.personal_edit)
        // With App.mapEnabled false, the profile edit icon and the name and email rows get no
        // click listener and stay inert. The ActionClickListener codes in this class run from 0 to
        // 18, each used exactly once.
        if (App.mapEnabled) {
            personalEdit.setOnClickListener(ActionClickListener(0, this))
        }
        firstNameTitle = root.findViewById(R.id.first_name_title)
        firstNameValue = root.findViewById(R.id.first_name_value)
        firstNameDivider = root.findViewById(R.id.first_name_divider)
        if (App.mapEnabled) {
            firstNameTitle.setOnClickListener(ActionClickListener(1, this))
            firstNameValue.setOnClickListener(ActionClickListener(6, this))
        }
        secondNameTitle = root.findViewById(R.id.second_name_title)
        secondNameValue = root.findViewById(R.id.second_name_value)
        secondNameDivider = root.findViewById(R.id.second_name_divider)
        if (App.mapEnabled) {
            secondNameTitle.setOnClickListener(ActionClickListener(14, this))
            secondNameValue.setOnClickListener(ActionClickListener(15, this))
        }
        phoneValue = root.findViewById(R.id.phone_value)
        profileDividerTop = root.findViewById(R.id.profile_divider_top)
        emailTitle = root.findViewById(R.id.email_title)
        emailValue = root.findViewById(R.id.email_value)
        emailChange = root.findViewById(R.id.email_change)
        if (App.mapEnabled) {
            emailTitle.setOnClickListener(ActionClickListener(16, this))
            emailValue.setOnClickListener(ActionClickListener(17, this))
            emailChange.setOnClickListener(ActionClickListener(18, this))
        } else {
            // Without the map feature, the email value only gets its padding set in dp: 15 left
            // and right, 7 top, 10 bottom.
            emailValue.setPadding(AppUtils.dp(15), AppUtils.dp(7), AppUtils.dp(15), AppUtils.dp(10))
        }
        settingsHeader = root.findViewById(R.id.settings_header)
        favorites = root.findViewById(R.id.favorites_button)
        favoritesDivider = root.findViewById(R.id.favorites_divider)
        // The label's resource id is looked up at runtime by the key "settingsFavoriteCards".
        // updateSettingsState repeats this lookup on every start.
        favorites.text = requireContext().getString(SecureSettings.getStringResId(requireContext(), "settingsFavoriteCards"))
        virtual = root.findViewById(R.id.virtual_button)
        virtualDivider = root.findViewById(R.id.virual_divider)
        paymethods = root.findViewById(R.id.paymethods_button)
        paymethodsDivider = root.findViewById(R.id.paymehods_divider)
        securityTitle = root.findViewById(R.id.security_title)
        pincode = root.findViewById(R.id.pincode)
        pincodeText = root.findViewById(R.id.pincode_text)
        pinDivider = root.findViewById(R.id.pin_divider)
        biometric = root.findViewById(R.id.biometric)
        biometricText = root.findViewById(R.id.biometric_text)
        biometricDivider = root.findViewById(R.id.biometric_divider)
        otherText = root.findViewById(R.id.other_text)
        otherDivider = root.findViewById(R.id.other_divider)
        versionText = root.findViewById(R.id.version_text)
        settingsTitle = root.findViewById(R.id.settings_title)
        notifications = root.findViewById(R.id.notifications_button)
        notificationsDivider = root.findViewById(R.id.notifications_divider)
        location = root.findViewById(R.id.location_button)
        locationDivider = root.findViewById(R.id.location_divider)
        contactTitle = root.findViewById(R.id.contact_title)
        contactDivider = root.findViewById(R.id.contact_divider)
        cardsTitle = root.findViewById(R.id.cards_title)
        profileDivider = root.findViewById(R.id.profile_divider_middle)
        devices = root.findViewById(R.id.devices_button)
        devicesDivider = root.findViewById(R.id.devices_divider)
        language = root.findViewById(R.id.language_button)
        languageDivider = root.findViewById(R.id.language_divider)
        logoutText = root.findViewById(R.id.logout_text)
        logout = root.findViewById(R.id.logout)

        // Each LiveData gets its own observer code; the codes 0 to 18 are each used exactly once
        // across this method. The observers are bound to viewLifecycleOwner, so they stop
        // receiving updates when the view is destroyed. A LiveData that already holds a value
        // delivers it once the observer becomes active.
        getSettingsModel().userPhone.observe(viewLifecycleOwner, SettingsObserver(10, this))
        getSettingsModel().userEmail.observe(viewLifecycleOwner, SettingsObserver(12, this))
        getSettingsModel().userName.observe(viewLifecycleOwner, SettingsObserver(5, this))
        getSettingsModel().isFingerprintEnabled.observe(viewLifecycleOwner, SettingsObserver(6, this))
        getSettingsModel().isPinEnabled.observe(viewLifecycleOwner, SettingsObserver(11, this))
        getSettingsModel().isNfcEnabled.observe(viewLifecycleOwner, SettingsObserver(13, this))
        getSettingsModel().canAddCard.observe(viewLifecycleOwner, SettingsObserver(14, this))
        getSettingsModel().isVibrationEnabled.observe(viewLifecycleOwner, SettingsObserver(15, this))
        getSettingsModel().isTransportEnabled.observe(viewLifecycleOwner, SettingsObserver(16, this))
        getSettingsModel().isSoundEnabled.observe(viewLifecycleOwner, SettingsObserver(17, this))
        getSettingsModel().canEditCard.observe(viewLifecycleOwner, SettingsObserver(18, this))
        getSettingsModel().canRemoveCard.observe(viewLifecycleOwner, SettingsObserver(0, this))
        getSettingsModel().isDarkTheme.observe(viewLifecycleOwner, SettingsObserver(1, this))
        getSettingsModel().isLocationEnabled.observe(viewLifecycleOwner, SettingsObserver(2, this))
        getSettingsModel().isPushEnabled.observe(viewLifecycleOwner, SettingsObserver(3, this))
        getSettingsModel().isNewsEnabled.observe(viewLifecycleOwner, SettingsObserver(4, this))

        // The initial checked states are set before the listeners are attached, so these
        // assignments do not fire CheckChangeListener.
        biometric.isChecked = SecureSettings.isBiometricSecure()
        biometric.setOnCheckedChangeListener(CheckChangeListener(0, this))
        pincode.isChecked = SecureSettings.isPinSecure()
        pincode.setOnCheckedChangeListener(CheckChangeListener(1, this))
        language.setOnClickListener(ActionClickListener(2, this))
        // otherText is clickable only with the map feature; in the no-account branch below it is
        // hidden regardless.
        if (App.mapEnabled) {
            otherText.setOnClickListener(ActionClickListener(3, this))
        } else {
            otherText.visibility = View.GONE
        }
        notifications.setOnClickListener(ActionClickListener(4, this))
        favorites.setOnClickListener(ActionClickListener(5, this))
        virtual.setOnClickListener(ActionClickListener(7, this))
        paymethods.setOnClickListener(ActionClickListener(8, this))
        devices.setOnClickListener(ActionClickListener(9, this))
        location.setOnClickListener(ActionClickListener(10, this))
        logout.setOnClickListener(ActionClickListener(11, this))
        logoutText.setOnClickListener(ActionClickListener(12, this))

        // Without an account the security and logout entries are hidden
        if (!SecureSettings.refreshRegionId()) {
            // Inside the no-account case, App.mapEnabled chooses between showing the styled
            // banner, with a top padding of 0 on the settings title, and hiding it, with a top
            // padding of 15.
            if (App.mapEnabled) {

                unregisteredBanner.visibility = View.VISIBLE
                unregisteredBannerTitle.text = getString(R.string.login_unregistered_card)
                unregisteredBannerSubtitle.text = getString(R.string.login_unregistered_card_description)
                // The subtitle's colour, font and size are set in code each time the view is
                // created.
                unregisteredBannerSubtitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.nc_alphabet_card_2))
                unregisteredBannerSubtitle.typeface = ResourcesCompat.getFont(AppHelper.getAppContext(), R.font.ms_sans_serif_regular)
                // getDimension already returns pixels, so the size is applied with
                // COMPLEX_UNIT_PX; a sp unit would scale the value a second time.
                unregisteredBannerSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ms_sans_serif_16_sp))
                unregisteredBannerImage.setImageResource(R.drawable.logo_dialog)
                // Action code 13 is registered only here, so the banner card responds to clicks
                // only when it is shown.
                unregisteredBannerCard.setOnClickListener(ActionClickListener(13, this))

                settingsTitle.setPadding(AppUtils.dp(15), AppUtils.dp(0), AppUtils.dp(15), AppUtils.dp(8))
            } else {
                unregisteredBanner.visibility = View.GONE
                settingsTitle.setPadding(AppUtils.dp(15), AppUtils.dp(15), AppUtils.dp(15), AppUtils.dp(8))
            }
            // The logout entries, both security switches with their labels and dividers, the
            // "other" entry and the language divider are all set to GONE together. Nothing in this
            // method makes them visible again, so they stay hidden for the life of this view.
            logout.visibility = View.GONE
            logoutText.visibility = View.GONE
            biometric.visibility = View.GONE
            biometricText.visibility = View.GONE
            pincode.visibility = View.GONE
            pincodeText.visibility = View.GONE
            pinDivider.visibility = View.GONE
            biometricDivider.visibility = View.GONE
            otherText.visibility = View.GONE
            otherDivider.visibility = View.GONE
            securityTitle.visibility = View.GONE
            languageDivider.visibility = View.GONE
        } else {
            unregisteredBanner.visibility = View.GONE
            // With an account, the banner is hidden and the title keeps the 15 dp top padding, the
            // same as the no-account case without the map feature.
            settingsTitle.setPadding(AppUtils.dp(15), AppUtils.dp(15), AppUtils.dp(15), AppUtils.dp(8))
        }

        // These three observers are registered after the account check, whichever branch it took.
        getSettingsModel().isDebugEnabled.observe(viewLifecycleOwner, SettingsObserver(7, this))

        getSettingsModel().isBackupEnabled.observe(viewLifecycleOwner, SettingsObserver(8, this))

        getSettingsModel().settingsItems.observe(viewLifecycleOwner, SettingsObserver(9, this))

        // The version name is inserted through a format string resource, so its placement comes
        // from the localized string.
        val versionFormatted = String.format(getString(R.string.settings_version_format), AppUtils.getVersionName())
        versionText.text = versionFormatted

        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
        AnimationUtils.loadAnimation(requireContext(), R.anim.fade_scaleup)
        scrollView = root.findViewById(R.id.scrollView)
        // The fade-in animation goes to a RunnableTask queued with View.post, so it runs on the UI
        // thread later rather than during view creation.
        scrollView.post(RunnableTask(1, this, animation))
        // Opts this fragment into options menu callbacks from its host.
        setHasOptionsMenu(true)
        return root
    }
    /**
     * These three fields are assigned only in onCreateView, so they are valid only while the view
     * exists.
     */
    lateinit var childManager: FragmentManager
    lateinit var scrollView: NestedScrollView
    lateinit var settingsHeader: TextView
    /**
     * Runs after onCreateView each time the fragment becomes started, so returning to this screen
     * recomputes every flag.
     */
    override fun onStart() {
        super.onStart()
        updateSettingsState()
    }

    /**
     * Assigning .value on these LiveData is setValue, which must run on the main thread, and each
     * assignment notifies the matching observer synchronously. canAddCard is true only when card
     * mode 2 is allowed and colorState holds a non-empty value. A null colorState gives false
     * through the elvis operator.
     */
    fun updateSettingsState() {
        val model = getSettingsModel()
        val canAddCard = if (FeatureFlags.canUseCardMode2()) {
            virtualCardViewModel.colorState.value?.isNotEmpty() ?: false
        } else false
        // Both values become the empty string when the profile feature is off; otherwise they come
        // straight from SecureSettings.
        model.userPhone.value = if (FeatureFlags.isProfileEnabled()) SecureSettings.getFirstName() else ""
        model.userEmail.value = if (FeatureFlags.isProfileEnabled()) SecureSettings.getLastName() else ""
        model.userName.value = SecureSettings.getEmail()
        model.isFingerprintEnabled.value = App.mapEnabled && FeatureFlags.isProfileEnabled()
        // Several flags below combine SecureSettings.refreshRegionId() with other conditions, so
        // with refreshRegionId() false the PIN, NFC, dark theme, news and push flags are all
        // false.
        model.isPinEnabled.value = FeatureFlags.isProfileEnabled() && SecureSettings.refreshRegionId()
        model.isNfcEnabled.value = SecureSettings.refreshRegionId()
        model.isLocationEnabled.value = FeatureFlags.isMapsEnabled() && App.mapEnabled
        model.isDarkTheme.value = App.mapEnabled && SecureSettings.refreshRegionId()
        // updateButtonStates is called after each of the three card-related flags is set, every
        // time with the same canAddCard.
        model.isVibrationEnabled.value = FeatureFlags.isFavoriteListEnabled() && FeatureFlags.hasAnyCardMode()
        model.updateButtonStates(canAddCard)
        // For example, with card mode 2 allowed, an empty user card list and canAddCard false, the
        // flag is false; adding any card to the list, or canAddCard becoming true, makes it true.
        model.isTransportEnabled.value = FeatureFlags.canUseCardMode2() && (model.cityExport.virtualCipurseCardWorker.getUserCardsList().isNotEmpty() || canAddCard)
        model.updateButtonStates(canAddCard)
        model.isSoundEnabled.value = FeatureFlags.canPurchaseCard() && FeatureFlags.hasAnyCardMode()
        model.updateButtonStates(canAddCard)
        model.isNewsEnabled.value = App.mapEnabled && SecureSettings.refreshRegionId()
        // Only BIOMETRIC_SUCCESS counts; any other canAuthenticate() result, such as no hardware
        // or nothing enrolled, sets the flag to false even with an account.
        model.isPushEnabled.value = SecureSettings.refreshRegionId() && BiometricManager.from(AppHelper.getAppContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        // The favorites label is re-resolved on each start. Any exception, for example from
        // requireContext when the fragment is detached, is swallowed and the previous text stays.
        try {
            favorites.text = requireContext().getString(SecureSettings.getStringResId(requireContext(), "settingsFavoriteCards"))
        } catch (e: Exception) {
        }
    }

    /** Re-reads the settings state when the screen is shown again. */
    fun refresh() = updateSettingsState()
}
