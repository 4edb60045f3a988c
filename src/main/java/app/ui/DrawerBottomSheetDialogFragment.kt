/*
 * Shows the app's navigation menu as a bottom sheet. onCreateView inflates the layout, binds the
 * text, icon and highlight views of each menu row, and fills in the city label. It then wires the
 * clicks, highlights the section passed to the constructor, and hides or greys rows according to
 * feature flags and region settings. Section rows go through openActivity, which closes the sheet
 * and asks the hosting NewMainActivity to show that section; the offer and documents rows open a
 * web link through openUrl. The remaining members build a context wrapper and run injection once,
 * when the fragment is attached.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.core.AppHelper
import app.card.sync.CompanyInfo
import app.log.ErrorLogger
import app.compat.ActivityLauncher
import app.main.ActivityClickListener
import app.util.ArrayUtils
import kotlin.jvm.internal.Intrinsics
import ru.cyvezo.transport.App
import ru.cyvezo.transport.BuildConfig
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.InfoViewModel
import dagger.hilt.internal.Preconditions

class DrawerBottomSheetDialogFragment : BottomSheetBaseDialogFragment {

    /**
     * Each menu row has a text, an icon and a selector frame; the offer and documents rows have a
     * link icon instead of a selector. All of these are bound in onCreateView, so reading any of
     * them before it runs throws UninitializedPropertyAccessException.
     */
    lateinit var cityText: TextView
    lateinit var logo: ImageView
    lateinit var home: TextView
    lateinit var homeIcon: ImageView
    lateinit var homeSelector: FrameLayout
    lateinit var balance: TextView
    lateinit var balanceIcon: ImageView
    lateinit var balanceSelector: FrameLayout
    lateinit var profile: TextView
    lateinit var profileIcon: ImageView
    lateinit var profileSelector: FrameLayout
    lateinit var history: TextView
    lateinit var historyIcon: ImageView
    lateinit var historySelector: FrameLayout
    lateinit var location: TextView
    lateinit var locationIcon: ImageView
    lateinit var locationSelector: FrameLayout
    lateinit var news: TextView
    lateinit var newsIcon: ImageView
    lateinit var newsSelector: FrameLayout
    lateinit var question: TextView
    lateinit var questionIcon: ImageView
    lateinit var questionSelector: FrameLayout
    lateinit var about: TextView
    lateinit var aboutIcon: ImageView
    lateinit var aboutSelector: FrameLayout
    lateinit var support: TextView
    lateinit var supportIcon: ImageView
    lateinit var supportSelector: FrameLayout
    lateinit var offerIcon: ImageView
    lateinit var offer: TextView
    lateinit var offerLink: ImageView
    lateinit var documentsIcon: ImageView
    lateinit var documents: TextView
    lateinit var documentsLink: ImageView
    lateinit var dividerView: View

    /**
     * Scoped to this fragment and created lazily on first access, which happens in onCreateView
     * when the observers are registered.
     */
    val viewModel: InfoViewModel by viewModels()
    /**
     * The observers below act only when these hold InfoViewModel.FLAG_OFFER or FLAG_DOCUMENTS.
     * With any other value, including the initial empty string, title and body updates are
     * ignored.
     */
    var pendingText = ""
    var pendingLink = ""
    /**
     * Set only by the constructor and read once in onCreateView. It uses the SELECT_* codes, not
     * the codes that openActivity takes.
     */
    val selectedSection: Int
    val city: String

    /**
     * The style is forwarded to the base sheet together with a fixed true.
     */
    constructor(style: Int, selected: Int, city: String) : super(style, true) {
        selectedSection = selected
        this.city = city
    }

    /** The fragment manager recreates fragments (rotation, process restore) through this one. */
    constructor() : this(0, 0, "")

    // Highlights only the menu item of the given section
    fun showSelector(selected: Int) {
        // All nine selectors are cleared first, so at most one stays visible. For example, 14
        // (SELECT_NEWS) shows only newsSelector, while 0 from the no-argument constructor shows
        // none.
        profileSelector.visibility = GONE
        locationSelector.visibility = GONE
        historySelector.visibility = GONE
        newsSelector.visibility = GONE
        questionSelector.visibility = GONE
        aboutSelector.visibility = GONE
        supportSelector.visibility = GONE
        balanceSelector.visibility = GONE
        homeSelector.visibility = GONE
        when (selected) {
            SELECT_PROFILE -> profileSelector.visibility = VISIBLE
            SELECT_CARD -> balanceSelector.visibility = VISIBLE
            SELECT_HISTORY -> historySelector.visibility = VISIBLE
            SELECT_LOCATION -> locationSelector.visibility = VISIBLE
            SELECT_NEWS -> newsSelector.visibility = VISIBLE
            SELECT_FAQ -> questionSelector.visibility = VISIBLE
            SELECT_ABOUT -> aboutSelector.visibility = VISIBLE
            SELECT_SUPPORT -> supportSelector.visibility = VISIBLE
            SELECT_HOME -> homeSelector.visibility = VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base view is discarded; the layout inflated below becomes the sheet's content. root
        // and closeButton are assigned from it before the close listener is attached.
        super.onCreateView(inflater, viewGroup, savedInstanceState)
        val view = inflater.inflate(R.layout.drawer_bottom_sheet_fragment, viewGroup, false)
        root = view.findViewById(R.id.contentArea)
        closeButton = view.findViewById(R.id.bottomCloseView)
        logo = view.findViewById(R.id.logoImage)
        cityText = view.findViewById(R.id.cityNameText)
        home = view.findViewById(R.id.homeMenuText)
        homeIcon = view.findViewById(R.id.homeMenuIcon)
        homeSelector = view.findViewById(R.id.homeMenuSelectorArea)
        balance = view.findViewById(R.id.cardMenuText)
        balanceIcon = view.findViewById(R.id.cardMenuIcon)
        balanceSelector = view.findViewById(R.id.cardMenuSelectorArea)
        // The balance label is not fixed by the layout: its string resource is looked up by the
        // key "mainMenuBalance" at run time.
        balance.setText(
            getString(
                SecureSettings.getStringResId(
                    requireContext(),
                    "mainMenuBalance"
                )
            )
        )
        profile = view.findViewById(R.id.profileMenuText)
        profileIcon = view.findViewById(R.id.profileMenuIcon)
        profileSelector = view.findViewById(R.id.profileMenuSelectorArea)
        history = view.findViewById(R.id.menuHistoryText)
        historyIcon = view.findViewById(R.id.menuHistoryIcon)
        historySelector = view.findViewById(R.id.historyMenuSelectorArea)
        location = view.findViewById(R.id.locationMenuText)
        locationIcon = view.findViewById(R.id.locationMenuIcon)
        locationSelector = view.findViewById(R.id.locationMenuSelectorArea)
        news = view.findViewById(R.id.newsMenuText)
        newsIcon = view.findViewById(R.id.newsMenuIcon)
        newsSelector = view.findViewById(R.id.newsMenuSelectorArea)
        question = view.findViewById(R.id.questionMenuText)
        questionIcon = view.findViewById(R.id.questionMenuIcon)
        questionSelector = view.findViewById(R.id.questionMenuSelectorArea)
        about = view.findViewById(R.id.aboutMenuText)
        aboutIcon = view.findViewById(R.id.aboutMenuIcon)
        aboutSelector = view.findViewById(R.id.aboutMenuSelectorArea)
        support = view.findViewById(R.id.supportMenuText)
        supportIcon = view.findViewById(R.id.supportMenuIcon)
        supportSelector = view.findViewById(R.id.supportMenuSelectorArea)
        offer = view.findViewById(R.id.offerMenuText)
        offerIcon = view.findViewById(R.id.offerMenuIcon)
        offerLink = view.findViewById(R.id.offerMenuLinkIcon)
        documents = view.findViewById(R.id.rulesMenuText)
        documentsIcon = view.findViewById(R.id.rulesMenuIcon)
        documentsLink = view.findViewById(R.id.rulesMenuLinkIcon)
        dividerView = view.findViewById(R.id.menuDividerView)
        // With no city name, the label only gets 5 dp padding on every side and keeps its layout
        // text.
        if (city.isEmpty()) {
            val dp5 = AppUtils.dpToPx(5)
            cityText.setPadding(dp5, dp5, dp5, dp5)
        } else {
            cityText.text = city
        }
        // This runs after the city check and overrides it. When the region group is not 0 and the
        // selected city is not among BuildConfig.CARD_TYPE_CODES, the label is blanked and made
        // INVISIBLE, so it keeps its space, while the logo is removed with GONE.
        if (SecureSettings.getRegionGroup() != 0 && !ArrayUtils.contains(BuildConfig.CARD_TYPE_CODES, AppState.getSelectedCity())
        ) {
            cityText.text = ""
            cityText.visibility = INVISIBLE
            val dp5 = AppUtils.dpToPx(5)
            cityText.setPadding(dp5, dp5, dp5, dp5)
            logo.visibility = GONE
        }
        closeButton.setOnClickListener(View.OnClickListener { dismiss() })
        // The text and icon of a row pass different codes that openActivity treats alike; location
        // uses 16 and 9. Several of these listeners are replaced further down when a feature is
        // unavailable, so the order of these blocks matters.
        profile.setOnClickListener(View.OnClickListener { openActivity(2) })
        profileIcon.setOnClickListener(View.OnClickListener { openActivity(8) })
        balance.setOnClickListener(View.OnClickListener { openActivity(10) })
        balanceIcon.setOnClickListener(View.OnClickListener { openActivity(11) })
        home.setOnClickListener(View.OnClickListener { openActivity(12) })
        homeIcon.setOnClickListener(View.OnClickListener { openActivity(13) })
        about.setOnClickListener(View.OnClickListener { openActivity(14) })
        aboutIcon.setOnClickListener(View.OnClickListener { openActivity(15) })
        location.setOnClickListener(View.OnClickListener { openActivity(16) })
        locationIcon.setOnClickListener(View.OnClickListener { openActivity(9) })
        support.setOnClickListener(View.OnClickListener { openActivity(17) })
        supportIcon.setOnClickListener(View.OnClickListener { openActivity(18) })
        question.setOnClickListener(View.OnClickListener { openActivity(19) })
        questionIcon.setOnClickListener(View.OnClickListener { openActivity(20) })
        news.setOnClickListener(View.OnClickListener { openActivity(21) })
        newsIcon.setOnClickListener(View.OnClickListener { openActivity(22) })
        history.setOnClickListener(View.OnClickListener { openActivity(23) })
        historyIcon.setOnClickListener(View.OnClickListener { openActivity(24) })
        // All three views of the offer row, and likewise of the documents row, read the link from
        // CompanyInfo at click time, not when the view is built.
        offer.setOnClickListener(View.OnClickListener { openUrl(CompanyInfo.getOffer()) })
        offerLink.setOnClickListener(View.OnClickListener { openUrl(CompanyInfo.getOffer()) })
        offerIcon.setOnClickListener(View.OnClickListener { openUrl(CompanyInfo.getOffer()) })
        documents.setOnClickListener(View.OnClickListener { openUrl(CompanyInfo.getDocuments()) })
        documentsLink.setOnClickListener(View.OnClickListener { openUrl(CompanyInfo.getDocuments()) })
        documentsIcon.setOnClickListener(View.OnClickListener { openUrl(CompanyInfo.getDocuments()) })
        // Highlighting runs before the flag checks, so a highlighted row can still be hidden by
        // them.
        showSelector(selectedSection)
        // Without the map mode, rows of unavailable features are simply removed. Any exception
        // thrown while reading the flags leaves the rows not yet checked visible.
        if (!App.isMapEnabled) {
            try {
                if (!FeatureFlags.hasAnyCardMode()) {
                    balanceIcon.setVisibility(GONE)
                    balance.setVisibility(GONE)
                }
                if (!FeatureFlags.canShowFaq()) {
                    questionIcon.setVisibility(GONE)
                    question.setVisibility(GONE)
                }
                if (!FeatureFlags.isNewsAvailable()) {
                    newsIcon.setVisibility(GONE)
                    news.setVisibility(GONE)
                }
                if (!FeatureFlags.canShowMaps()) {
                    locationIcon.setVisibility(GONE)
                    location.setVisibility(GONE)
                }
            } catch (ignored: java.lang.Exception) {
            }
        }
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are registered afresh on every onCreateView.
        viewModel.title.observe(
            getViewLifecycleOwner(),
            Observer({ newValue ->
                if (pendingText == InfoViewModel.FLAG_OFFER) {
                    // The new title value becomes the dialog message, with a fixed heading and
                    // only a close button.
                    AppUtils.showDialog(
                        requireContext(),
                        "Публичная оферта",
                        newValue,
                        "",
                        "",
                        "Закрыть"
                    )
                } else if (pendingText == InfoViewModel.FLAG_DOCUMENTS) {
                    AppUtils.showDialog(
                        requireContext(),
                        "Политика конфиденциальности",
                        newValue,
                        "",
                        "",
                        "Закрыть"
                    )
                }
            })
        )
        viewModel.body.observe(
            viewLifecycleOwner,
            Observer({ url ->
                if (pendingLink == InfoViewModel.FLAG_OFFER) {
                    // The offer and documents branches build the same ACTION_VIEW intent; only the
                    // flag that selects them differs. The URL is used exactly as received.
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    requireContext().startActivity(intent)
                } else if (pendingLink == InfoViewModel.FLAG_DOCUMENTS) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    requireContext().startActivity(intent)
                }
            })
        )
        // Swapping listeners here replaces the ones set above, so tapping history or balance no
        // longer reaches openActivity. The rows stay visible but are greyed.
        if (!App.isMapEnabled || !SecureSettings.refreshRegionId()) {
            historyIcon.setOnClickListener(ActivityClickListener(2))
            history.setOnClickListener(ActivityClickListener(2))
            ErrorLogger.applyTextColor(history, R.color.colorGray40)
            balanceIcon.setOnClickListener(ActivityClickListener(2))
            balance.setOnClickListener(ActivityClickListener(2))
            ErrorLogger.applyTextColor(balance, R.color.colorGray40)
        }
        // History is hidden unless card mode and purchase are both available, regardless of the
        // listener swap above.
        if (!FeatureFlags.hasAnyCardMode() || !FeatureFlags.canUsePurchase()) {
            history.visibility = GONE
            historyIcon.visibility = GONE
        }
        // In map mode the unavailable location row is hidden outright. Otherwise it was already
        // hidden above, and only its listener and colour change here.
        if (!FeatureFlags.canShowMaps()) {
            locationIcon.setOnClickListener(ActivityClickListener(2))
            location.setOnClickListener(ActivityClickListener(2))
            ErrorLogger.applyTextColor(location, R.color.colorGray40)
            if (App.isMapEnabled) {
                locationIcon.visibility = GONE
                location.visibility = GONE
            }
        }
        if (!FeatureFlags.isNewsAvailable()) {
            newsIcon.setOnClickListener(ActivityClickListener(2))
            news.setOnClickListener(ActivityClickListener(2))
            ErrorLogger.applyTextColor(news, R.color.colorGray40)
            if (App.isMapEnabled) {
                newsIcon.visibility = GONE
                news.visibility = GONE
            }
        }
        // Balance is greyed through ActivityLauncher with the application context rather than
        // through ErrorLogger. It is hidden only when no card mode exists at all.
        if (!FeatureFlags.canUseCards() || !SecureSettings.refreshRegionId()) {
            balance.setOnClickListener(ActivityClickListener(2))
            balanceIcon.setOnClickListener(ActivityClickListener(2))
            balance.setTextColor(
                ActivityLauncher.getColor(
                    AppHelper.getAppContext(),
                    R.color.colorGray40
                )
            )
            if (!FeatureFlags.hasAnyCardMode()) {
                balanceIcon.setVisibility(GONE)
                balance.setVisibility(GONE)
            }
        }
        if (!FeatureFlags.canShowFaq()) {
            questionIcon.setOnClickListener(ActivityClickListener(2))
            question.setOnClickListener(ActivityClickListener(2))
            ErrorLogger.applyTextColor(question, R.color.colorGray40)
            if (App.isMapEnabled) {
                questionIcon.visibility = GONE
                question.visibility = GONE
            }
        }
        // Home is only hidden, never greyed, and its listeners are left as set above.
        if (!FeatureFlags.isMainEnabled()) {
            homeIcon.setVisibility(GONE)
            home.setVisibility(GONE)
        }
        Logger2.log(AppUtils, "Drawer", "update end")
        return view
    }

    // Returns the wrapped component context once the fragment is attached
    override fun getContext(): Context? {
        // Returns null only while there is no base context and contextChecked is still false.
        // Otherwise it builds the wrapper if needed and returns it.
        if (super.getContext() == null && !contextChecked) {
            return null
        }
        ensureComponentContext()
        return componentContext
    }

    var contextChecked = false
    /**
     * Created once by ensureComponentContext and kept until the fragment is gone.
     */
    var componentContext: app.hilt.FragmentContextWrapper? = null
    /**
     * Guards inject so that both onAttach overloads, which each call it, inject this fragment only
     * once.
     */
    var componentInjected = false

    override fun inject() {
        if (!componentInjected) {
            componentInjected = true
            (generatedComponent() as DrawerBottomSheetDialog_GeneratedInjector).injectDrawerBottomSheetDialog(
                this as DrawerBottomSheetDialogFragment
            )
        }
    }

    /**
     * Views inflated through the returned inflater get a app.hilt.FragmentContextWrapper built from the base inflater and
     * this fragment, not the base inflater's context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(
            app.hilt.FragmentContextWrapper(
                layoutInflater,
                this
            )
        )
    }

    /**
     * The wrapper must exist before inject runs, since generatedComponent is reached through the
     * attached context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        inject()
    }

    /**
     * The check receives true when no wrapper exists yet, or when app.hilt.ActivityComponentManager.b of the existing wrapper
     * is this same activity. Any other activity is reported with the given message.
     */
    override fun onAttach(activity: Activity) {
        // The wrapper is unwrapped and compared by identity with the new activity. Re-attaching
        // the same fragment to a different activity fails this check with the given message.
        super.onAttach(activity)
        val componentContext = componentContext
        Preconditions.checkState(
            componentContext == null || app.hilt.ActivityComponentManager.unwrapContext(
                componentContext
            ) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentContext()
        inject()
    }

    fun ensureComponentContext() {
        // The wrapper is built only on the first call, from whatever base context exists at that
        // moment. contextChecked is recorded at the same time.
        if (componentContext == null) {
            val context: Context? = super.getContext()
            componentContext = app.hilt.FragmentContextWrapper(context, this)
            contextChecked = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    fun openUrl(link: String) {
        try {
            if (link.length > 0) {
                var url = link
                if (!link.startsWith("http://") && !link.startsWith("https://")) url = "http://$link"
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                requireContext().startActivity(intent)
            }
        } catch (ignored: Exception) {
        }
    }

    /** Divider under the support rows, shown while the offer or documents row is. */
    val supportBottomDivider: View get() = dividerView

    /** Opens the section of a menu item (its text and its icon pass different codes) and closes the sheet. */
    fun openActivity(code: Int) {
        // The host must be NewMainActivity, or this cast throws. The sheet is dismissed before the
        // code is checked, so an unknown code closes the menu without opening anything.
        val activity = requireActivity() as ru.cyvezo.transport.activity.NewMainActivity
        dismiss()
        when (code) {
            2, 8 -> activity.showProfile(false, false)
            10, 11 -> activity.openCardList()
            12, 13 -> activity.showHome(null, null, false)
            14, 15 -> activity.showAbout()
            16, 9 -> activity.openRegionMap()
            17, 18 -> activity.showSupport()
            19, 20 -> activity.openFaq(null)
            21, 22 -> activity.showNewsList()
            // History opens through navigateToSection(12); this 12 is the activity's own value,
            // not SELECT_HISTORY.
            23, 24 -> activity.navigateToSection(12)
        }
    }

    companion object {
        const val TAG = "DrawerBottomSheetDialogFragment"
        /**
         * These are the highlight values for the constructor and showSelector, and they overlap
         * with openActivity codes without matching them. For example, 10 here means profile, while
         * openActivity(10) opens the card list.
         */
        const val SELECT_PROFILE = 10
        const val SELECT_CARD = 11
        const val SELECT_HISTORY = 12
        const val SELECT_LOCATION = 13
        const val SELECT_NEWS = 14
        const val SELECT_FAQ = 15
        const val SELECT_ABOUT = 16
        const val SELECT_SUPPORT = 17
        const val SELECT_HOME = 18
    }
}
