/*
 * Lets the user pick a virtual card and sector for a home-screen widget, then saves that choice.
 * onCreate reads the widget id, starts region loading and builds cardItems. A card is kept only if
 * it has a number and at least one configured sector with a state description. onCreate then shows
 * either the empty view or the list setup, which reads vidList and reports picks through
 * vidSelected. saveWidgetConfiguration stores "number|sector" in shared preferences, gathers the
 * card name, colour and sector name, passes them on with the widget id, and finishes with
 * RESULT_OK.
 */
package ru.cyvezo.transport.activity

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.core.AppHelper
import app.main.CardListFragmentSetup
import app.main.CardProfileFetcher
import app.main.CardProfileLoader
import app.ui.CardWidgetSelectFragment
import app.ui.ClickDispatcher2
import app.ui.ListItemFragment
import app.ui.ValueObserver2
import kotlin.jvm.internal.i_2
import kotlin.jvm.internal.Ref
import widget.WidgetCardInfo
import app.compat.ActivityLauncher
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardSectorItem
import ru.cyvezo.transport.api.models.card.CardStateDescription
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker

@AndroidEntryPoint
class CardWidgetConfigureActivity : Hilt_CardWidgetConfigureActivity() {

    companion object {
        /**
         * Equal to Activity.RESULT_CANCELED, so any finish before a successful save reports the
         * widget setup as cancelled to the host.
         */
        const val DEFAULT_RESULT = 0
    }

    val regionMapViewModel: RegionMapViewModel by viewModels()

    /**
     * Hilt injects this field during super.onCreate, so it is ready before the card scan below.
     */
    @Inject 
    lateinit var cardWorker: VirtualCipurseCardWorker

    lateinit var toolbar: Toolbar
    lateinit var toolbarTitle: TextView
    lateinit var toolbarSubtitle: TextView

    /**
     * Stays INVALID_APPWIDGET_ID until read from the launch intent. It forms part of the
     * preference key and goes back in the result intent.
     */
    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * saveWidgetConfiguration does nothing while this is null or empty.
     */
    var cardNumber: String? = null
    var selectedSector: Int? = null
    var sectorAdapter: CardWidgetSelectFragment? = null
    var dialogFragment: ListItemFragment? = null
    /**
     * Passed as is to setToolbarTitles on the empty-list path; an empty value hides the subtitle
     * view.
     */
    var subtitle: String = ""
    
    /**
     * Filled only by onCreate's card scan, and cleared first so a recreated activity does not keep
     * cards from before.
     */
    val cardItems = arrayListOf<WidgetCardInfo>()

    /**
     * Same context wrapping and fixed font scale as BaseActivity.attachBaseContext, repeated here
     * for this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        val wrappedContext = AppUtils.wrapContext(newBase)
        super.attachBaseContext(wrappedContext)
        val config = Configuration(wrappedContext.resources?.configuration)
        config.fontScale = 1.0f
        applyOverrideConfiguration(config)
    }

    override fun onBackPressed() {
        // While the list dialog fragment is visible, back reruns the list setup with true instead
        // of closing. Otherwise the activity finishes with whatever result has been set, which is
        // DEFAULT_RESULT unless a save succeeded.
        dialogFragment?.takeIf { it.isVisible }?.let {
            lifecycleScope.launch { CardListFragmentSetup(this@CardWidgetConfigureActivity, true).invoke() }
            return
        }
        
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        cardItems.clear()
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
        cardNumber = null
        selectedSector = null
        // Setting the cancelled result first means that every early finish below, including the
        // invalid-id path, tells the host not to add the widget.
        setResult(DEFAULT_RESULT)
        
        setContentView(R.layout.activity_card_widget_configure)
        
        // Получаем appWidgetId из intent
        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }
        
        // Without a widget id there is nothing to configure, so the activity closes before any
        // view lookup.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = toolbar.findViewById(R.id.top_bar)
        toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle)

        val emptyView = findViewById<View>(R.id.empty_view)
        val emptyText = findViewById<TextView>(R.id.empty_text)
        val retryButton = findViewById<Button>(R.id.retry_button)
        
        // The observer is tied to this activity's lifecycle and is handed emptyView along with the
        // region items.
        regionMapViewModel.regionItems.observe(this, ValueObserver2(1, this, emptyView))
        regionMapViewModel.loadRegions()
        
        retryButton.setOnClickListener(ClickDispatcher2(this, 24))
        
        // Hidden until the card scan decides whether any card qualifies.
        emptyView.visibility = View.GONE
        
        setSupportActionBar(toolbar)
        window.setBackgroundDrawableResource(R.color.window_background)
        
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ActivityLauncher.getColor(this, R.color.colorWhite)))
        
        window.statusBarColor = ActivityLauncher.getColor(this, R.color.colorStatusBar)
        
        // false keeps the status bar icons light, to suit the status bar colour set above.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        
        toolbar.visibility = View.VISIBLE
        
        cardItems.clear()
        
        val cards = cardWorker.getUserCardsList()
        val sectorItems = FeatureFlags.getCardSector()
        
        // Each card goes through its number, matching sectors, profile and colour in turn; an
        // exception at any step skips only that card.
        for (cardVid in cards) {
            try {
                val number = cardWorker.getCardNumber(cardVid)
                
                if (number.isNullOrEmpty()) continue
                
                // Сектора, для которых у карты есть описание состояния
                val matchingSectors = arrayListOf<CardSectorItem>()
                for (item in sectorItems) {
                    // A sector counts only if the card has a state description there. For example,
                    // with configured sectors 1, 2 and 3 and descriptions for 1 and 3 only,
                    // matchingSectors is [1, 3].
                    if (cardWorker.getCardStateDescription(number, item.sector) != null) {
                        matchingSectors.add(item)
                    }
                }
                
                // Если таких секторов нет - пропускаем карту
                if (matchingSectors.isEmpty()) continue
                
                val profileHolder = Ref.ObjectRef<CardProfile?>()
                // runBlocking holds the main thread until the profile coroutine ends. The result
                // comes back through profileHolder.element and is read as nullable.
                runBlocking { CardProfileFetcher(this@CardWidgetConfigureActivity, cardVid, profileHolder)() }
                val profile = profileHolder.element
                
                val visualInfo: VirtualCardVisualInfo = cardWorker.getCardVisualInfo(cardVid)
                
                // The colour of the card's own colour object wins. Otherwise visualInfo.color
                // indexes virtual_card_colors. With 5 entries, color 3 gives colors[3], while 0 or
                // 7 fall back to colors[0]. The catch applies the same fallback when getCardColor
                // throws. An empty array makes colors[0] throw, which skips the card.
                var colorHex: String
                try {
                    val cardColorObj = cardWorker.getCardColor(cardVid)
                    colorHex = if (cardColorObj != null) {
                        "#" + cardColorObj.default
                    } else {
                        val c = visualInfo.color
                        val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                        if (c > 0 && c < colors.size) {
                            "#" + AppUtils.toColorHex(colors[c])
                        } else {
                            "#" + AppUtils.toColorHex(colors[0])
                        }
                    }
                } catch (e: Exception) {
                    val c = visualInfo.color
                    val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                    colorHex = if (c > 0 && c < colors.size) {
                        "#" + AppUtils.toColorHex(colors[c])
                    } else {
                        "#" + AppUtils.toColorHex(colors[0])
                    }
                }
                
                cardItems.add(
                    WidgetCardInfo(
                        vid = cardVid,
                        number = number,
                        name = visualInfo.name,
                        sectors = matchingSectors,
                        color = colorHex,
                        profile = profile
                    )
                )
            } catch (e: Exception) {
                continue
            }
        }
        
        // With no qualifying card, only the empty view and title are shown. The message depends on
        // canUseCardMode2, and the list setup is never launched.
        if (cardItems.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            val emptyTextResId = if (FeatureFlags.canUseCardMode2()) {
                R.string.empty_cards_all
            } else {
                R.string.empty_cards_sector
            }
            emptyText.text = getString(emptyTextResId)
            val title = getString(R.string.card_widget_choose_card)
            setToolbarTitles(title, subtitle)
        } else {
            // The list setup runs with false, the value that differs from the back-press path.
            lifecycleScope.launch { CardListFragmentSetup(this@CardWidgetConfigureActivity, false).invoke() }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result = super.onOptionsItemSelected(item)

        // Sends the toolbar home button through onBackPressed, so it behaves like back, including
        // rerunning the list setup while the dialog is visible. The super result is still
        // returned.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }

        return result
    }

    fun saveWidgetConfiguration(sector: Int) {
        // Recorded before any check, so selectedSector keeps the pick even when the save below
        // does not complete.
        selectedSector = sector
        
        // Any exception in this block is swallowed. The activity then stays open with its result
        // still DEFAULT_RESULT.
        try {
            val context = this
            val appWidgetManager = AppWidgetManager.getInstance(context)
            
            val number = cardNumber
            if (number != null && number.isNotEmpty() && selectedSector != null) {
                val sectorValue = selectedSector!!
                
                // Сохраняем конфигурацию
                val sharedPrefsName = SettingsKeys.getRegionalVCardGroupName(
                    SecureSettings.getRegionGroup(),
                    AppState.regionKey
                )
                
                val widgetKey = "card-widget-$appWidgetId"
                val prefs = AppHelper.getAppContext()
                    .getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
                // For widget 42, card "123" and sector 2, this stores "card-widget-42" = "123|2".
                // commit = true writes synchronously before the widget is updated and the activity
                // finishes.
                prefs.edit(commit = true) { 
                    putString(widgetKey, "$number|$sectorValue")
                }
                
                val description = cardWorker.getCardStateDescription(number, sectorValue)
                
                val cards = cardWorker.getUserCardsList()
                // Finds the card again by matching its number. If no card matches, cardVid is null
                // and the !! below throws into the silent catch.
                val cardVid = cards.firstOrNull { cardWorker.getCardNumber(it) == number }
                
                // Получаем профиль и визуальную информацию карты
                val profileHolder = Ref.ObjectRef<CardProfile?>()
                runBlocking { CardProfileLoader(this@CardWidgetConfigureActivity, cardVid, profileHolder)() }
                val profile = profileHolder.element
                
                val visualInfo = cardWorker.getCardVisualInfo(cardVid!!)
                
                // Name order: the card's visual name, then a non-empty profile name, then the
                // default string.
                var cardName = visualInfo.name
                if (cardName.isEmpty()) {
                    val profileName = profile?.name
                    cardName = if (profileName != null && profileName.isNotEmpty()) {
                        profileName
                    } else {
                        getString(R.string.card_default_name)
                    }
                }
                
                // Same colour selection as in onCreate's scan; here an empty colour array throws
                // into the method's catch instead of skipping one card.
                var colorHex: String
                try {
                    val cardColorObj = cardWorker.getCardColor(cardVid)
                    colorHex = if (cardColorObj != null) {
                        "#" + cardColorObj.default
                    } else {
                        val c = visualInfo.color
                        val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                        if (c > 0 && c < colors.size) {
                            "#" + AppUtils.toColorHex(colors[c])
                        } else {
                            "#" + AppUtils.toColorHex(colors[0])
                        }
                    }
                } catch (e: Exception) {
                    val c = visualInfo.color
                    val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                    colorHex = if (c > 0 && c < colors.size) {
                        "#" + AppUtils.toColorHex(colors[c])
                    } else {
                        "#" + AppUtils.toColorHex(colors[0])
                    }
                }
                
                // Получаем отображаемое имя сектора
                val sectorName: String? = if (FeatureFlags.getCardSector().size == 1) {
                    ""
                } else {
                    // Номера всех секторов
                    val sectorItems = FeatureFlags.getCardSector()
                    val sectors = ArrayList<Int>(sectorItems.size)
                    for (item in sectorItems) {
                        sectors.add(item.sector)
                    }
                    
                    val availableSectors = ArrayList<CardStateDescription>()
                    for (sectorNum in sectors) {
                        val sectorDesc = cardWorker.getCardStateDescription(number, sectorNum)
                        if (sectorDesc != null) {
                            availableSectors.add(sectorDesc)
                        }
                    }
                    
                    // Если карта в нескольких секторах - ищем имя
                    if (availableSectors.size > 1) {
                        val sectorItem = FeatureFlags.getCardSector().find { it.sector == selectedSector }
                        sectorItem?.name
                    } else {
                        ""
                    }
                }
                
                // Передаем данные в виджет
                i_2.J(
                    context,
                    appWidgetManager,
                    appWidgetId,
                    cardVid,
                    number,
                    cardName,
                    colorHex,
                    sectorName ?: description!!.sectorName,
                    description!!.stateDescription
                )
                
                // УСПЕХ
                val resultValue = Intent()
                // The result carries the widget id with RESULT_OK, which tells the host to keep
                // the widget.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, resultValue)
                finish()
                return
            }
        } catch (e: Exception) {}
    }

    /**
     * Title colour comes from the application context. An empty subtitle hides its view instead of
     * showing a blank line.
     */
    fun setToolbarTitles(title: String?, subtitle: String) {
        toolbarTitle.text = title
        toolbarTitle.visibility = View.VISIBLE
        toolbarTitle.setTextColor(ActivityLauncher.getColor(AppHelper.getAppContext(), R.color.text_primary_on_dark))

        if (subtitle.isEmpty()) {
            toolbarSubtitle.visibility = View.GONE
        } else {
            toolbarSubtitle.visibility = View.VISIBLE
            toolbarSubtitle.text = subtitle
        }
    }

    /** The cards the selection list shows. */
    val vidList: ArrayList<WidgetCardInfo> get() = cardItems

    /** The selection list's pick: the card with this vid goes to the list's selection callback. */
    fun vidSelected(vid: String) {
        // Passes the first card whose vid matches to the selection callback; an unknown vid does
        // nothing. sectorAdapter must be set before a pick arrives, or the !! throws.
        cardItems.firstOrNull { it.vid == vid }?.let { app.ui.MultiActionCallback(sectorAdapter!!, 16).invoke(it) }
    }
}
