/*
 * Routes one click or data event to the screen or view model passed as target, with the
 * constructor's kind choosing both the expected target type and the value type; a mismatch fails
 * the casts with ClassCastException. Most branches hand the value to an optional callback on the
 * target, dismiss a sheet, or open a two-button AdBannerDialog whose delete button goes to
 * ActionClickListener2 and cancel button to MenuClickListener. Heavier work, such as updating a
 * shortcut or configuring a widget, is launched in a coroutine on the target's view model or
 * lifecycle scope. Any kind not listed, including negatives, falls to the LocationViewModel
 * branch.
 */
package app.ui

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.location.Location
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.core.AppHelper
import app.main.CardOperationFragment
import app.main.loadCardProfile
import app.main.SectorListSetup
import ru.cyvezo.transport.widget.showShortcutWidget
import kotlinx.coroutines.launch
import java.util.regex.Pattern
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.LocationViewModel
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.adapters.DeeplinkRouter
import ru.cyvezo.transport.api.models.app.AppItem
import ru.cyvezo.transport.api.models.card.CardOperationItem
import ru.cyvezo.transport.api.models.card.CardSectorItem
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.map.MapListItem
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.fragment.MapFragmentViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo
import widget.WidgetCardInfo
import ru.cyvezo.transport.R

class MultiActionCallback(
    val target: Any,
    val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                value as CardOperationItem
                val self = target as CardOperationsFragment
                // The initialized flag lets only the first operation selection act; later calls
                // return before touching the shared view model.
                if (self.initialized) return
                self.initialized = true

                self.requireSharedViewModel().selectedOperation = value
                // Both shared view model fields are written before any of the navigation calls
                // below.
                self.requireSharedViewModel().pendingColor = value.min

                // App.appVisible picks whether navigation goes through the FastPayActivity host or
                // through the parent CardOperationFragment; in both cases a min equal to max, a
                // range holding one value, takes the first call and anything else the second.
                if (App.appVisible) {
                    if (value.min == value.max) {
                        (self.activity as FastPayActivity).handleBackWithAuth(false)
                    } else {
                        (self.activity as FastPayActivity).openAmountScreen(false)
                    }
                } else {
                    if (value.min == value.max) {
                        (self.requireParentFragment() as CardOperationFragment).checkLimits(false)
                    } else {
                        (self.requireParentFragment() as CardOperationFragment).fetchFirstPage(false)
                    }
                }
            }

            1 -> {
                value as MapListItem
                val self = target as CityBottomSheet
                // The callback is optional; when it is null the sheet is still dismissed.
                self.cityCallback?.invoke(value)
                self.dismiss()
            }

            2 -> {
                value as AppItem
                val self = target as DeviceListFragment
                val dialog = AdBannerDialog(self.requireContext())
                dialog.setCancelable(true)
                // The title joins vendor and model with a single space inside the
                // device_dialog_title format.
                dialog.setTitle(String.format(self.getString(R.string.device_dialog_title), value.vendor + " " + value.model))
                dialog.setNegativeButton(
                    self.getString(R.string.device_dialog_remove),
                    ActionClickListener2(self, 1, value, dialog),
                    null
                )
                dialog.setPositiveButton(
                    self.getString(R.string.device_dialog_cancel),
                    MenuClickListener(dialog, 1),
                    null
                )
                dialog.show()
            }

            3 -> {
                value as String
                // Builds the same dialog as the favorite-card one, but the value here is a raw
                // card number and the listeners receive kind 2.
                val self = target as CardSheetLauncher
                val ctx = self.context
                val dialog = AdBannerDialog(ctx)
                dialog.setCancelable(true)
                dialog.setTitle(String.format(ctx.getString(R.string.card_dialog_title), SecureSettings.abbreviateText(value, false)))
                dialog.setNegativeButton(
                    ctx.getString(R.string.card_dialog_delete),
                    ActionClickListener2(self, 2, value, dialog),
                    null
                )
                dialog.setPositiveButton(
                    ctx.getString(R.string.card_dialog_cancel),
                    MenuClickListener(dialog, 2),
                    null
                )
                dialog.show()
            }

            4 -> {
                // Kinds 4, 5 and 6 only forward the string to an optional callback on the target;
                // a null callback makes the event a no-op.
                value as String
                val self = target as ThemeListFragment
                self.componentHolder?.invoke(value)
            }

            5 -> {
                value as String
                val self = target as CardListFragment
                self.callback?.invoke(value)
            }

            6 -> {
                value as String
                val self = target as LanguageBottomSheetFragment
                self.sheetCallback?.invoke(value)
            }

            7 -> {
                val self = target as MapFragmentViewModel
                val location = value as Location?
                try {
                    // A null location makes the !! throw, and the empty catch turns that into a
                    // no-op, so userLocation keeps its last value.
                    self.userLocation.value = location!!
                } catch (_: Exception) {}
            }

            8 -> {
                value as PaymethodItem
                val self = target as PaymethodListFragment
                // A null name throws NullPointerException before any dialog is built.
                var alias = value.name!!
                // Widen the masked part until the alias can be grouped by four
                while (alias.length < 16 && alias.contains("*")) {
                    // Each pass doubles every asterisk, stopping at the first length of 16 or
                    // more: 1234*5678 grows from 9 to 10, 12 and then 16 characters as
                    // 1234********5678. A name with no asterisk is left unchanged.
                    alias = alias.replace("*", "**")
                }
                val dialog = AdBannerDialog(self.requireContext())
                dialog.setCancelable(true)
                val formatted = String.format(
                    self.getString(R.string.vcard_dialog_title),
                    Pattern.compile("....").matcher(alias).replaceAll("$0 ").trim()
                )
                dialog.setTitle(formatted)
                dialog.setNegativeButton(
                    self.getString(R.string.vcard_dialog_delete),
                    ActionClickListener2(self, 5, value, dialog),
                    null
                )
                dialog.setPositiveButton(
                    self.getString(R.string.vcard_dialog_cancel),
                    MenuClickListener(dialog, 5),
                    null
                )
                dialog.show()
            }

            9 -> {
                value as RegionItem
                val self = target as RegionBottomSheetFragment
                self.viewState?.invoke(value)
                self.dismiss()
            }

            10 -> {
                value as ServiceItem
                Logger2.log(AppUtils, "SERVICE_CLICK", value.name + " | " + value.icon + " | " + value.url)

                val url = value.url
                val self = target as ServiceDetailFragment
                // A null or empty URL skips routing entirely.
                if (url != null && url.isNotEmpty()) {
                    // URLs the router recognises as inner deeplinks are handled in-app through
                    // NewMainActivity; other URLs go to openService with the whole item.
                    if (DeeplinkRouter.isInnerDeeplink(value.url)) {
                        DeeplinkRouter.process(value.url, self.requireActivity() as NewMainActivity)
                    } else {
                        self.openService(value)
                    }
                } else {
                    // With no URL, the NFC hint is shown only when refreshRegionId returns false.
                    if (!SecureSettings.refreshRegionId()) {
                        (self.requireActivity() as NewMainActivity).showNfcHint()
                    }
                }
            }

            11 -> {
                value as MapListItem
                (target as SignupCityFragment).regionMapViewModel.selectMap(value.id)
            }

            12 -> {
                value as RegionItem
                val self = target as SignupRegionFragment
                self.currentName.text = value.name
                self._prevLogoState = value.id
                // The region id is stored first and then read back from _prevLogoState, so
                // applyLogoSize receives the id just selected.
                self.applyLogoSize(self._prevLogoState)
            }

            13 -> {
                value as Int
                val self = target as MonthPickerFragment
                self.monthsListener?.onChange(value)
                // The listener is notified before dismiss, and dismiss runs even when no listener
                // is set.
                self.dismiss()
            }

            14 -> {
                value as Pair<*, *>
                val self = target as CardSheetLauncher
                val vm = self.parentViewModel as VirtualCardViewModel
                // The pair carries the card vid first and its visual info second; other types in
                // either slot fail these casts.
                val cardVid = value.first as String
                val visualInfo = value.second as VirtualCardVisualInfo
                // The update runs in the view model's scope, so it is cancelled if that view model
                // is cleared before it finishes.
                vm.viewModelScope.launch {
                    updateShortcut(vm, cardVid, visualInfo)
                }
            }

            15 -> {
                value as Unit
                val self = target as VirtualCardFirstBannerSheet
                // Posting defers the DispatchRunnable to a later turn of the UI thread's queue,
                // after the visibility changes below are set.
                self.cardScroller.post(DispatchRunnable(self, 1))
                // Tabs and the selection title share one rule: visible only when more than one
                // card is visible, so zero or one card hides both.
                self.tabLayout.visibility = if (self.virtualCardAdapter.visibleItems.size > 1) View.VISIBLE else View.GONE
                self.cardSelectTitle.visibility =
                    if (self.virtualCardAdapter.visibleItems.size <= 1) View.GONE else View.VISIBLE
            }

            16 -> {
                value as WidgetCardInfo
                val self = target as CardWidgetSelectFragment
                // The two activity checks are independent ifs, so the host activity's type alone
                // decides which configuration flow runs.
                if (self.activity is CardWidgetConfigureActivity) {
                    val number = value.number
                    val widgetConfig = self.activity as CardWidgetConfigureActivity
                    widgetConfig.cardNumber = number
                    val sectors = value.sectors
                    // Several sectors open a choice through SectorListSetup; a single sector is
                    // saved straight away.
                    if (sectors.size > 1) {
                        widgetConfig.lifecycleScope.launch {
                            SectorListSetup(widgetConfig, sectors).invoke()
                        }
                    } else {
                        val sector = (sectors.first() as CardSectorItem).sector
                        widgetConfig.saveWidgetConfiguration(sector)
                    }
                }

                if (self.activity is CardWidgetShortcutConfigureActivity) {
                    val number = value.number
                    val config = self.activity as CardWidgetShortcutConfigureActivity
                    config.selectedCard = number
                    config.lifecycleScope.launch {
                        try {
                            // The whole flow sits in one try whose empty catch ends it on any
                            // exception, leaving the activity open with no result set.
                            val manager = AppWidgetManager.getInstance(config)
                            // This return leaves the coroutine entirely, with nothing saved and the activity
                            // left open.
                            if (config.selectedCard == null || config.selectedCard!!.isEmpty()) return@launch

                            val cardGroup = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.regionKey)
                            // The selection is stored under a key that includes the widget id, in
                            // a preferences file named from the region group and region key, so
                            // each widget and region keeps its own entry; commit writes
                            // synchronously.
                            AppHelper.getAppContext()
                                .getSharedPreferences(cardGroup, 0)
                                .edit()
                                .putString("card-widget-shortcut-" + config.appWidgetId, config.selectedCard.toString())
                                .commit()

                            var selectedVid: String? = null
                            val cards = config.cardWorker.getUserCardsList()
                            var i = 0
                            while (true) {
                                if (i >= cards.size) break
                                // Linear search for the first user card whose number equals the
                                // selection; with no match selectedVid stays null and the !! below
                                // throws into the outer catch.
                                if (config.cardWorker.getCardNumber(cards[i]) == config.selectedCard) {
                                    selectedVid = cards[i]
                                    break
                                }
                                i++
                            }
                            val success = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
                            // The coroutine waits here until the profile load finishes, so the
                            // visual info read below is current.
                            loadCardProfile(config, selectedVid, success)
                            val vid = selectedVid!!
                            val visualInfo = config.cardWorker.getCardVisualInfo(vid)

                            var colorHex: String
                            try {
                                // The card's own color, prefixed with #, takes precedence; when
                                // getCardColor returns null the palette is used instead.
                                colorHex = config.cardWorker.getCardColor(vid)?.let { "#" + it.default } ?: run {
                                    val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                                    // Palette entry visualInfo.color is used only when it lies in
                                    // 1 until size; 0 and out-of-range values both take entry 0.
                                    // With five colors, 3 picks colors[3] and 7 picks colors[0].
                                    if (visualInfo.color > 0 && visualInfo.color < colors.size) {
                                        "#" + AppUtils.toHex(colors[visualInfo.color])
                                    } else {
                                        "#" + AppUtils.toHex(colors[0])
                                    }
                                }
                            } catch (_: Exception) {
                                // Any exception on the first path recomputes the palette color
                                // with the same bounds rule.
                                val colors = SecureSettings.getIntArrayByName("virtual_card_colors")
                                colorHex = if (visualInfo.color > 0 && visualInfo.color < colors.size) {
                                    "#" + AppUtils.toHex(colors[visualInfo.color])
                                } else {
                                    "#" + AppUtils.toHex(colors[0])
                                }
                            }

                            showShortcutWidget(config, manager, config.appWidgetId, vid, config.selectedCard!!, colorHex)
                            val result = Intent()
                            result.putExtra("appWidgetId", config.appWidgetId)
                            // -1 is Activity.RESULT_OK and appWidgetId is the extra key the widget
                            // host reads, so the host keeps the configured widget after finish.
                            config.setResult(-1, result)
                            config.finish()
                        } catch (_: Exception) {}
                    }
                }
            }

            17 -> {
                value as CardSectorItem
                val self = target as ListItemFragment
                (self.getActivity() as CardWidgetConfigureActivity).saveWidgetConfiguration(value.sector)
            }

            else -> {
                // Every kind not matched above lands here; a null location is ignored and any
                // exception from the assignment is swallowed.
                val self = target as LocationViewModel
                val location = value as Location?
                if (location != null) {
                    try {
                        self.locationLiveData.value = location
                    } catch (_: Exception) {}
                }
            }
        }
    }
}
