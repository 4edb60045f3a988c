/*
 * Runs UI actions for VirtualCardFragment2, and mode picks the action for each call. The modes
 * refresh statuses and reopen the first-use banner sheet, update warning visibility, activate a
 * card, open the edit sheet, open the personal card details sheet, or re-lay out the card pager
 * after a data update. A sheet is recreated only when the current instance is not visible, and the
 * old one is dismissed first with errors ignored. Modes 2 to 4 expect a card number string as the
 * argument; the other modes ignore it.
 */
package app.ui

import android.view.View
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.main.CardOperationFragment
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

                class VirtualCardUpdateHandler(
                    private val fragment: VirtualCardFragment2,
                    private val mode: Int
                ) : (Any?) -> Unit {
                    override fun invoke(p1: Any?) {
                        when (mode) {
                            0 -> {
                                fragment.virtualCardViewModel.refreshCardStatuses()
                                // A banner that is already visible is left alone, so repeated
                                // calls do not stack sheets.
                                if (!fragment.mVirtualCardFirstBannerBottomSheetDialogFragment.isVisible) {
                                    try {
                                        // An exception from dismissing the stale instance is
                                        // ignored, so a fresh sheet is still created.
                                        fragment.mVirtualCardFirstBannerBottomSheetDialogFragment.dismiss()
                                    } catch (_: Exception) {
                                    }
                                    // The theme comes from the host activity, which must be a
                                    // NewMainActivity.
                                    fragment.mVirtualCardFirstBannerBottomSheetDialogFragment = VirtualCardFirstBannerSheet((fragment.activity as NewMainActivity).getSheetTheme())
                                    fragment.mVirtualCardFirstBannerBottomSheetDialogFragment.show(
                                        fragment.mFragmentManager,
                                        "VirtualCardFirstBannerBottomSheetDialogFragment"
                                    )
                                }
                            }

                            1 -> {
                                fragment.updateWarningVisibility()
                            }

                            2 -> {
                                // A null argument fails this non-null cast.
                                val cardNumber = p1 as String
                                // Activation happens only while App.mapEnabled is set and the
                                // balance button is clickable. The parent's card data is refreshed
                                // before activateCard runs.
                                if (App.mapEnabled && fragment.buttonBalance.isClickable) {
                                    CardOperationFragment.refreshCardData(fragment.requireParentFragment() as CardOperationFragment)
                                    fragment.virtualCardViewModel.activateCard(fragment.requireActivity(), cardNumber)
                                }
                            }

                            3 -> {
                                val cardNumber = p1 as String?
                                Logger2.log(AppUtils.logger, "EDIT CARD", "CLICK")
                                // A null number throws here. When the state map is null or has no
                                // entry, the visual info falls back to VirtualCardVisualInfo("",
                                // 0).
                                fragment.mVirtualCardBottomSheetDialogViewer.showVirtualCardSheet(
                                    cardNumber!!,
                                    fragment.virtualCardViewModel.getCardNumberSafe(cardNumber),
                                    (fragment.virtualCardViewModel.cardNumbersState.value as HashMap<String, VirtualCardVisualInfo>?)?.get(cardNumber) ?: VirtualCardVisualInfo("", 0)
                                )
                            }

                            4 -> {
                                val cardNumber = p1 as String?
                                if (!cardNumber.isNullOrEmpty() && (fragment.cardHolder == null || !fragment.cardHolder!!.isVisible)) {
                                    try {
                                        fragment.cardHolder?.dismiss()
                                    } catch (_: Exception) {
                                    }
                                    // The cardColorsState value and its entry for this number are
                                    // force-unwrapped, so a missing entry throws. The profile
                                    // string may be null.
                                    fragment.cardHolder = PersonalCardDetailsSheet(
                                        cardNumber,
                                        fragment.virtualCardViewModel.getCardNumberSafe(cardNumber),
                                        (fragment.virtualCardViewModel.cardColorsState.value!! as HashMap<String, ru.cyvezo.transport.virtualcard.PCardInfoDetail>)[cardNumber]!!,
                                        (fragment.virtualCardViewModel.cardProfilesState.value as HashMap<String, String>?)?.get(cardNumber),
                                        (fragment.activity as NewMainActivity).getSheetTheme()
                                    )
                                    fragment.cardHolder!!.show(
                                        fragment.mFragmentManager,
                                        "DrawerBottomSheetDialogFragment"
                                    )
                                }
                            }

                            else -> {
                                Logger2.log(AppUtils.logger, "VIR_POS", "DATA UPDATE")
                                // post queues the animation task on the scroller's thread, so it
                                // runs after this callback returns.
                                fragment.cardScroller.post(NfcAnimationTask(fragment, 15))

                                // Tabs appear only when the adapter holds more than one card. For
                                // example, one card gives GONE.
                                val showTabs = fragment.virtualCardAdapter.itemCount > 1
                                fragment.tabLayout.visibility = if (showTabs) View.VISIBLE else View.GONE

                                // The key "new" marks the add-card page. On any other page, a key
                                // starting with "activate_" passes true to updateCheckButton.
                                if (fragment.virtualCardAdapter.getCardKey(fragment.cardScroller.currentItem) != "new") {
                                    // 8 is View.GONE, 4 is View.INVISIBLE and 0 is View.VISIBLE.
                                    // INVISIBLE keeps the view's layout space, while GONE frees
                                    // it.
                                    fragment.buttonRestoreDescription.visibility = 8
                                    fragment.updateCheckButton(
                                        fragment.virtualCardAdapter.getCardKey(
                                            fragment.cardScroller.currentItem
                                        ).startsWith("activate_")
                                    )
                                } else {
                                    if (fragment.warningState == PanelState.SHOW) {
                                        fragment.slideDownWarning(false)
                                    }
                                    fragment.buttonBalance.visibility = 4
                                    fragment.logoView.visibility = 4
                                    fragment.staticStateLogo.visibility = 4
                                    fragment.cardStateWarningDescription.visibility = 4
                                    fragment.cardStateDescription.visibility = 4
                                    fragment.buttonRestoreDescription.visibility = 8
                                    // When a warning was shown, the panel is hidden and reset to
                                    // its check-button state with the vir_warning3 message, then
                                    // slid back up.
                                    if (fragment.warningShown) {
                                        fragment.warningView?.visibility = 8
                                        fragment.warningState = PanelState.HIDE
                                        fragment.buttonBalance.setBackgroundResource(R.drawable.round_button_base)
                                        fragment.buttonBalance.text = fragment.getString(R.string.vir_card_check)
                                        fragment.buttonWarning.setBackgroundResource(R.drawable.round_button_base)
                                        fragment.buttonWarning.text = fragment.getString(R.string.vir_card_check)
                                        // The warning button stays hidden while App.mapEnabled is
                                        // false.
                                        fragment.buttonWarning.visibility = if (!App.mapEnabled) 8 else 0
                                        fragment.warningMessageText.text = fragment.getString(R.string.vir_warning3)
                                        Logger2.log(AppUtils.logger, "VIRTUAL_WARNING_UP", "3")
                                        fragment.slideUpWarning()
                                    }
                                }
                            }
                        }
                    }
                }
