/*
 * Lets the user pick a card for a home-screen widget that is being configured. onCreate reads the
 * widget id and finishes at once if it is invalid. It then builds cardItems from the card worker:
 * each card needs a non-empty number and at least one product sector that has a state description,
 * and it gets a profile, a name and a hex color. With no cards it shows an empty message and
 * title; otherwise it shows a CardWidgetSelectFragment, which reads vidList and reports a pick
 * through vidSelected. That pick relies on the fragment already being stored in cardSelection.
 */
package ru.cyvezo.transport.activity

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.ResourceUtils
import app.ui.CardWidgetSelectFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.card.CardSectorItem
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker
import widget.WidgetCardInfo

@AndroidEntryPoint
class CardWidgetShortcutConfigureActivity : Hilt_CardWidgetShortcutConfigureActivity() {

    /**
     * Reset to DEFAULT_INT in each onCreate, then replaced by the id taken from the launching
     * intent.
     */
    var appWidgetId: Int = DEFAULT_INT
    var selectedCard: String? = null

    /**
     * Set in onCreate once the selection fragment is found or created; vidSelected depends on it
     * being non-null.
     */
    var cardSelection: CardWidgetSelectFragment? = null

    // --- State for single toolbar ---
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView
    private lateinit var toolbarSubtitle: TextView

    // --- Cards list ---
    private val cardItems = mutableListOf<WidgetCardInfo>()

    // --- Dependencies ---
    @Inject
    lateinit var cardWorker: VirtualCipurseCardWorker

    private val viewModel: RegionMapViewModel by viewModels()

    /**
     * Back simply finishes, leaving whatever result was last set in place.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        val deThreaded = AppUtils.wrapContext(newBase)
        super.attachBaseContext(deThreaded)

        // Keep the font scale fixed regardless of system settings
        val adjusted = Configuration(deThreaded.resources?.configuration)
        adjusted.fontScale = 1.0f
        // applyOverrideConfiguration only takes effect before the activity's resources are first
        // used, which is why it runs in attachBaseContext right after super.
        applyOverrideConfiguration(adjusted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cleared and reset here so that a recreated activity starts from an empty list and the
        // default id.
        cardItems.clear()
        appWidgetId = DEFAULT_INT

        selectedCard = null

        // Set first so that every early finish, including the invalid-id exit below, reports
        // cancel to the widget host, which then drops the unconfigured widget.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.activity_card_widget_shortcut_configure)

        Logger2.log(AppUtils, "widget_onReceive", "config start  $appWidgetId")

        // Read the widget id
        intent.extras?.let { extras ->
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }
        // CHECK: since it's an configure activity we finish if is an invalid id as we cannot perform any action.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // With no extras the id stays DEFAULT_INT, which is 0 and equals INVALID_APPWIDGET_ID,
            // so that case also ends here.
            finish()
            return
        }

        // Initialize toolbar
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title)
        toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle)

        val loadingView = findViewById<View>(R.id.mapLoadingLayout)
        val emptyMessage = findViewById<TextView>(R.id.emptyMessage)
        val buttonOpen = findViewById<Button>(R.id.openButton)

        // Listen map
        viewModel.mapImage.observe(this) {
            loadingView.visibility = View.GONE
        }

        // Load map
        viewModel.loadRegions()

        // Handle ui
        buttonOpen.setOnClickListener {
            finish()
        }

        // Hidden without waiting for the map; it is made visible again below only when no card
        // qualifies.
        loadingView.visibility = View.GONE

        // Initialize toolbar actions
        setSupportActionBar(toolbar)
        window.setBackgroundDrawableResource(R.color.app_background_welcome)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_default_background)))

        window.statusBarColor = ContextCompat.getColor(this, R.color.app_bar_background_welcome)

        val controller =
            WindowInsetsControllerCompat(
                window,
                window.decorView
            ) // white status bar icons
        controller.isAppearanceLightStatusBars = false

        // Ensure toolbar is visible
        toolbar.visibility = View.VISIBLE
        // initialize cards list
        cardItems.clear()
        // The worker is asked synchronously on the main thread, and the list was cleared just
        // above so entries are not doubled.
        val cards = this.cardWorker.getUserCardsList()

        // Определяем номер сектора продукта для отрисовки
        val productCardSectors = FeatureFlags.getCardSector()

        // Each card is checked on its own; any exception inside the body silently drops that card
        // and the loop moves on.
        for (card in cards) {
            try {
                val num = this.cardWorker.getCardNumber(card)

                // --- Отфильтровываем секторы с не валидной информацией ---
                val sectorMatches = ArrayList<CardSectorItem>()

                if (num.isNullOrEmpty()) {
                    continue
                }

                // A sector qualifies only if the worker returns a non-null state description for
                // this card number. For example, with three configured sectors of which one has a
                // description, sectorMatches holds just that one.
                for (sector in productCardSectors) {
                    if (this.cardWorker.getCardStateDescription(
                            num,
                            sector.sector
                        ) != null
                    ) sectorMatches.add(sector)
                }

                if (sectorMatches.isEmpty()) {
                    continue
                }

                // --- Получаем дополнительное значение для отрисовки CardView: профиль и визуальная информация ---

                // Loads the card profile, blocking until it is done
                var cardProfile: CardProfile? = null
                // runBlocking holds the main thread until the suspending lookup returns;
                // cardProfile stays null if the lookup gives null, and WidgetCardInfo accepts
                // that.
                runBlocking {
                    cardProfile = cardWorker.getCardProfile(card)
                }

                // Get card human name
                val visualInfo = this.cardWorker.getCardVisualInfo(card)

                // Get color
                var colorValue: String
                try {
                    val cardColor = this.cardWorker.getCardColor(card)
                    // A card-specific color wins and gets a '#' prefix; otherwise visualInfo.color
                    // indexes the virtual_card_colors palette.
                    colorValue = if (cardColor != null) "#" + cardColor.default else {
                        // fall back to the palette color
                        val color = visualInfo.color
                        val colors = ResourceUtils.getIntArray("virtual_card_colors")
                        // Index 0 and anything outside the palette both fall back to the first
                        // entry: with five colors, 3 picks colors[3], while 7 or -1 picks
                        // colors[0].
                        if (color > 0 && color < colors.size
                        ) {
                            "#" + AppUtils.colorToHex(colors[color])
                        } else {
                            "#" + AppUtils.colorToHex(colors[0])
                        }
                    }
                } catch (_: Exception) {
                    // fall back to the palette color
                    val color = visualInfo.color
                    // If getCardColor throws, the same palette rule applies, so the card still
                    // gets a color; an empty palette would throw here instead, and the outer catch
                    // drops the card.
                    val colors = ResourceUtils.getIntArray("virtual_card_colors")
                    colorValue =
                        if ((color > 0 && color < colors.size)) {
                            "#" + AppUtils.colorToHex(colors[color])
                        } else {
                            "#" + AppUtils.colorToHex(colors[0])
                        }
                }

                // Only cards that passed both the number and sector filters reach the list that
                // vidList exposes.
                cardItems.add(
                    WidgetCardInfo(
                        card,
                        num,
                        visualInfo.name,
                        sectorMatches,
                        colorValue,
                        cardProfile
                    )
                )
            } catch (_: Exception) {
            }
        }

        if (cardItems.isEmpty()) {
            // The loading layout hidden earlier is shown again, along with the empty message.
            loadingView.visibility = View.VISIBLE
            // Which empty text appears depends only on FeatureFlags.canUseCardMode2.
            emptyMessage.setText(getString(if (FeatureFlags.canUseCardMode2()) R.string.virtual_card_no_cards_found else R.string.virtual_card_no_cards_found_shell))
            val titleEmpty = getString(R.string.card_shortcut_configure_empty_title)
            // defaultSubtitle is empty unless changed, and an empty subtitle makes updateToolbar
            // hide the subtitle view.
            updateToolbar(titleEmpty, defaultSubtitle)
        } else {
            // proceed async
            lifecycleScope.launch {
                // After recreation the fragment manager may already hold the dialog under this
                // tag; reusing it avoids showing a second copy, and cardSelection is updated in
                // either case.
                val restored = supportFragmentManager.findFragmentByTag("card_widget_select") as? CardWidgetSelectFragment
                val fragment = restored ?: CardWidgetSelectFragment()
                cardSelection = fragment
                if (restored == null) fragment.show(supportFragmentManager, "card_widget_select")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the screen, but the return value is still whatever super reported.
        val result: Boolean = super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return result
    }


    // --- Toolbar helpers ---
    fun updateToolbar(title: String?, subtitle: String) {
        toolbarTitle.text = title
        toolbarTitle.visibility = View.VISIBLE
        toolbarTitle.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.white))
        // An empty subtitle hides its view rather than showing a blank line, while the title view
        // stays visible even for null text.
        if (subtitle.isEmpty()) {
            toolbarSubtitle.visibility = View.GONE
        } else {
            toolbarSubtitle.visibility = View.VISIBLE
            toolbarSubtitle.text = subtitle
        }
    }

    var defaultSubtitle: String = ""

    companion object {
        const val DEFAULT_INT: Int = 0
    }

    /** The cards the selection list shows. */
    val vidList: ArrayList<WidgetCardInfo> get() = ArrayList(cardItems)

    /** The selection list's pick: the card with this vid goes to the list's selection callback. */
    fun vidSelected(vid: String) {
        // Finds the first card whose vid matches, and an unknown vid does nothing. A match is
        // passed to a MultiActionCallback built on cardSelection, which must already be set.
        cardItems.firstOrNull { it.vid == vid }?.let { app.ui.MultiActionCallback(cardSelection!!, 16).invoke(it) }
    }
}
