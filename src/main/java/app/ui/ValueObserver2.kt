/*
 * Serves as one LiveData observer for several screens, with type choosing the handler and holder1
 * and holder2 cast to what that handler needs. Type 0 rebuilds a payment method list and its
 * selection, types 1 and 2 store a toolbar subtitle and redraw the toolbar when the related
 * content is showing, and any other type decides whether a splash screen starts an update check.
 * Holders of the wrong class for a type throw ClassCastException on the first change.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.api.ApiException
import kotlin.jvm.internal.Ref
import androidx.work.WorkInfo as ResultEntry
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity
import ru.cyvezo.transport.activity.FastPayActivity
import app.main.SplashFragment
import app.main.TransportCardFragment
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.utils.SettingsKeys

class ValueObserver2(val type: Int, val holder1: Any, val holder2: Any) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (type) {
            0 -> handleProviders(value)
            2 -> {
                val toolbarTitle = holder1 as CardWidgetShortcutConfigureActivity

                // The subtitle is stored even when the toolbar is not redrawn, so a later redraw
                // can use it.
                toolbarTitle.defaultSubtitle = value as String
                // Returns early only when the card selection is neither visible nor added (or is
                // null) and the holder2 view is not visible; any one of those showing triggers the
                // redraw.
                if ((toolbarTitle.cardSelection?.isVisible() != true &&
                    toolbarTitle.cardSelection?.isAdded() != true) &&
                    (holder2 as View).visibility != View.VISIBLE) return

                val title = toolbarTitle.getString(R.string.toolbar_title_cardlist_provider_config)
                toolbarTitle.updateToolbar(title, toolbarTitle.defaultSubtitle)

            }
            1 -> handleRegionUpdate(value)
            else -> {
                val app = holder2 as SplashFragment
                val entries = value as List<ResultEntry>?
                val checked = holder1 as Ref.BooleanRef
                if (!checked.element) {
                    // Proceeds when there are no work entries or the last entry's state ordinal is
                    // anything but 1; an ordinal of 1 gives 1 + 1 == 2, so nothing starts and the
                    // flag stays false.
                    val isPaymentNeeded = entries.isNullOrEmpty() || entries.last().state.ordinal + 1 != 2

                    checked.element = isPaymentNeeded
                    if (isPaymentNeeded) {
                        try {
                            if (AppUtils.isNetworkAvailable()) {
                                if (App.isRustore()) {
                                    app.initRustoreUpdate()
                                } else {
                                    app.startUpdateCheck()
                                }
                            } else {
                                // Offline, the update check is skipped: the fallback is marked
                                // done and the splash moves straight on to the next screen.
                                app.updateFallbackDone = true
                                app.refreshSplashState(); app.routeNextScreen()
                            }
                        } catch (error: Exception) {
                            // Any exception from starting the check or routing is reported as
                            // ApiException(-1) instead of escaping the observer.
                            app.handleError(ApiException(-1))
                        }
                    }
                }
            }
        }
    }

    /**
     * @brief Обработка изменения списка способов оплаты
     */
    private fun handleProviders(value: Any?) {
        val providers = value as List<PaymethodItem>?
        val fragment = holder1 as PaymentMethodFragment

        // Each emission rebuilds the list from scratch and clears the selection, so no entries
        // from an earlier value remain.
        fragment.paymethodList.clear()
        fragment.selectedPosition = -1
        fragment.paymethodDivider.visibility = View.GONE

        val viewModelType = fragment.sharedViewModel.pendingAmount

        // A pendingAmount of exactly 0 hides all payment method views and leaves the list empty;
        // null or any other amount continues.
        if (viewModelType != null) {
            if (viewModelType == 0) {
                fragment.paymethodControlFlag.visibility = View.GONE
                fragment.paymethodChangeView.visibility = View.GONE
                fragment.paymethodView.visibility = View.GONE
                fragment.rateTextDivider.visibility = View.GONE
                return
            }
        }

        if (!providers.isNullOrEmpty()) {
            fragment.paymethodControlFlag.visibility = View.VISIBLE
            fragment.paymethodChangeView.visibility = View.VISIBLE
            fragment.paymethodView.visibility = View.VISIBLE
            fragment.rateTextDivider.visibility = View.VISIBLE
        } else {
            fragment.paymethodControlFlag.visibility = View.GONE
            fragment.paymethodChangeView.visibility = View.GONE
            fragment.paymethodView.visibility = View.GONE
            fragment.rateTextDivider.visibility = View.GONE
        }

        // Walks the providers in order; providerRef holds the chosen id shared with the caller and
        // may be updated here.
        val iterator = providers.orEmpty().iterator()
        val providerRef = holder2 as Ref.ObjectRef<String?>

        while (iterator.hasNext()) {
            val provider = iterator.next()

            fragment.paymethodList.add(provider)

            val providerId = providerRef.element

            // With no stored choice, the first provider's id is saved under paymethod and adopted,
            // so it matches right away and gives index 0; that id must not be null because of the
            // !!.
            if (providerId.isNullOrEmpty()) {
                val regionalSettingsGroupName = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
                val editor = App.getContext().getSharedPreferences(regionalSettingsGroupName, 0).edit()
                editor.putString("paymethod", provider.id)
                editor.commit()
                providerRef.element = provider.id!!
            }

            // The last provider whose id equals the stored choice sets the index; ids A, B, C with
            // B stored give selectedPosition 1.
            if (!providerRef.element.isNullOrEmpty() && providerRef.element == provider.id) {
                fragment.selectedPosition = fragment.paymethodList.size - 1
            }
        }

        // If the stored id matches no provider, the first one is saved and selected, so a nonempty
        // list always ends with a selection.
        if (fragment.selectedPosition < 0 && fragment.paymethodList.isNotEmpty()) {
            val regionalSettingsGroupName = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
            val firstId = fragment.paymethodList.first()!!.id
            val editor = App.getContext().getSharedPreferences(regionalSettingsGroupName, 0).edit()
            editor.putString("paymethod", firstId)
            editor.commit()
            fragment.selectedPosition = 0
        }

        // When this flag is on, a trailing null entry is appended after the real providers.
        if (FeatureFlags.checkOsaka0()) {
            fragment.paymethodList.add(null)
        }

        // Still negative only when there were no providers: with the null entry the index becomes
        // 0, without it stays -1 and the lookup below throws into the catch.
        if (fragment.selectedPosition < 0) {
            fragment.selectedPosition = fragment.paymethodList.size - 1
        }

        // With fewer than two entries there is nothing to switch to, so the change controls become
        // INVISIBLE and keep their layout space.
        if (fragment.paymethodList.size < 2) {
            fragment.paymethodControlFlag.visibility = View.INVISIBLE
            fragment.paymethodChangeView.visibility = View.INVISIBLE
        }

        // Any failure here, an index of -1 included, closes the screen and reports
        // ApiException(-1), through FastPayActivity when App.appVisible is true and through the
        // parent TransportCardFragment otherwise.
        try {
            fragment.showPaymethod(fragment.paymethodList[fragment.selectedPosition], fragment.selectedPosition)
        } catch (error: Exception) {
            if (App.appVisible) {
                (fragment.activity as FastPayActivity).onBackPressed()
                (fragment.activity as FastPayActivity).showError(ApiException(-1))
            } else {
                (fragment.requireParentFragment() as TransportCardFragment).onBackPressed()
                (fragment.requireParentFragment() as TransportCardFragment).handleError(ApiException(-1))
            }
        }
    }

    /**
     * @brief Обновление тулбара при изменении значения
     */
    private fun handleRegionUpdate(value: Any?) {
        // Mirrors type 2 for the widget configure activity: the subtitle is saved, and the toolbar
        // is redrawn only when sectorAdapter is visible or added or the holder2 view is visible.
        val activity = holder1 as CardWidgetConfigureActivity

        activity.subtitle = value as String
        if ((activity.sectorAdapter?.isVisible() != true &&
            activity.sectorAdapter?.isAdded() != true) &&
            (holder2 as View).visibility != View.VISIBLE) return

        val title = activity.getString(R.string.toolbar_title_cardlist_provider_config)
        activity.setToolbarTitles(title, activity.subtitle)
    }
}
