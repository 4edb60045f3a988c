/*
 * Routes clicks for many screens through one View.OnClickListener: each instance holds a target
 * object and an integer action code, and onClick casts the target to the type that code expects
 * and runs that screen's click behaviour. Codes are matched across three nested when blocks: 0, 1,
 * 17 and 24 first, then 11 and 25, then the rest. Any code not listed falls through to treating
 * the target as a VirtualCardAdapter. A code paired with a target of the wrong type throws
 * ClassCastException only when the view is clicked, so the two must be kept in step wherever
 * listeners are created.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import app.cardlist.VirtualCardAdapter
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.dialogs.ConfirmDialog
import app.main.SignupFragment
import app.main.TransportCardFragment
import com.google.android.material.datepicker.MaterialDatePicker
import kotlinx.coroutines.launch
import ru.pelraro.maps.sdk.views.MyLocationButton
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity
import ru.cyvezo.transport.activity.NewMainActivity

/**
 * The target is held as Any and cast only inside onClick, so both constructor arguments are
 * checked against each other only at click time.
 */
class ClickDispatcher2(private val target: Any, private val action: Int) : android.view.View.OnClickListener {

    override fun onClick(v: android.view.View?) {
        when (action) {
            0 -> {
                val amountFragment = target as AmountInputFragment
                // When isCardLoaded is true the click does nothing; otherwise it sends editor
                // action 6 to the amount field, so the field's own editor-action handling runs as
                // if the keyboard had sent it.
                if (!amountFragment.isCardLoaded) {
                    amountFragment.amountEditText.onEditorAction(6)
                }
            }
            1 -> {
                (target as CodeConfirmFragment).codeInputView.performEditorAction(6)
            }
            17 -> {
                val virtualCardRestoreMessageFragment = target as VirtualCardRestoreMessageFragment
                // The profile is shown before the fragment is dismissed, while requireActivity can
                // still reach the hosting activity.
                val mainActivity = virtualCardRestoreMessageFragment.requireActivity() as NewMainActivity;
                mainActivity.showProfile(true, false)
                virtualCardRestoreMessageFragment.dismiss()
            }
            24 -> {
                (target as CardWidgetConfigureActivity).finish()
            }
            else -> {
                // Only codes not matched above reach this block, and the block below handles what
                // this one does not.
                when (action) {
                    11 -> {
                        (target as SignupConfirmFragment).codeInputView.performEditorAction(6)
                    }
                    25 -> {
                        (target as CardWidgetShortcutConfigureActivity).finish()
                    }
                    else -> {
                        // Each branch here is reached only after 0, 1, 11, 17, 24 and 25 have been
                        // ruled out.
                        when (action) {
                            2 -> {
                                (target as EmailEditFragment).editEmail.onEditorAction(6)
                            }
                            3 -> {
                                val feedbackFragment = target as FaqFragment
                                (feedbackFragment.activity as NewMainActivity).showFeedback(true)
                            }
                            4 -> {
                                (target as LanguageBottomSheet)._binding?.invoke(Unit)
                            }
                            5 -> {
                                val fragment = target as CardInfoFragment2

                                // App.appVisible picks the back path: with it set, the hosting
                                // FastPayActivity handles back; otherwise the parent
                                // TransportCardFragment does.
                                if (App.appVisible) {
                                    val activity = fragment.requireActivity() as ru.cyvezo.transport.activity.FastPayActivity;
                                    activity.onBackPressed()
                                } else {
                                    (fragment.requireParentFragment() as TransportCardFragment).onBackPressed()
                                }

                            }
                            6 -> {
                                val fragment = target as CardCreatedFragment

                                // The timer is cancelled first, and any exception from cancelling
                                // is caught so the navigation below still runs.
                                try {
                                    fragment.timer?.cancel()
                                } catch (e: Exception) {
                                }

                                if (App.appVisible) {
                                    val activity = fragment.requireActivity() as ru.cyvezo.transport.activity.FastPayActivity;
                                    activity.onBackPressed()
                                } else {
                                    val activity = fragment.activity as NewMainActivity;
                                    activity.selectDefaultTab();
                                }

                            }
                            7 -> {
                                (target as PersonalEditFragment).editLastName.onEditorAction(6)
                            }
                            8 -> {
                                val serverConnectBottomSheet = target as ServerConnectBottomSheet
                                // If showSplash or requireActivity throws, dismiss is skipped and
                                // the sheet stays open, since the whole sequence shares one catch.
                                try {
                                    val activity = serverConnectBottomSheet.requireActivity()
                                    NewMainActivity.showSplash(activity as NewMainActivity, false, 3);
                                    serverConnectBottomSheet.dismiss();
                                } catch (e: Exception) {
                                }
                            }
                            9 -> {
                                val servicePointBottomSheet = target as ServicePointBottomSheetDialogFragment

                                // Latitude and longitude go in the query of a geo URI, so lat
                                // 55.75 and lng 37.62 give "geo:0,0?q=55.75,37.62".
                                val parse = Uri.parse("geo:0,0?q=" + servicePointBottomSheet.tag.lat + "," + servicePointBottomSheet.tag.lng)
                                val intent = Intent("android.intent.action.VIEW", parse)
                                // When no installed app handles the view intent,
                                // ActivityNotFoundException is caught and the click has no visible
                                // effect.
                                try {
                                    servicePointBottomSheet.requireActivity().startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                            10 -> {
                                ((target as ServiceDetailFragment).activity as NewMainActivity).selectTransportCard()
                            }
                            12 -> {
                                (target as SignupEmailFragment).editEmail.onEditorAction(6)
                            }
                            13 -> {
                                (target as SignupProfileFragment).editLastName.onEditorAction(6)
                            }
                            14 -> {
                                val fragment = target as SignupSecureFragment
                                // With passcode checked, the PIN pad opens and receives the
                                // biometric switch state; otherwise signup goes straight to
                                // loading home data. Both paths require the parent fragment to be
                                // a SignupFragment.
                                if (fragment.passcode.isChecked) {
                                    val signupFragment = fragment.parentFragment as SignupFragment
                                    val switchMng = fragment.biometric.isChecked
                                    (signupFragment.activity as NewMainActivity).showPinPad(8903, switchMng)
                                } else {
                                    (fragment.parentFragment as SignupFragment).loadHomeData()
                                }
                            }
                            15 -> {
                                (target as WebPageFragment).returnToHome()
                            }
                            16 -> {
                                val sheetFragment = target as VirtualCardRestoreBottomSheetFragment;
                                // The restore only runs when the sheet's parent is
                                // VirtualCardsListFragment. Cards are refreshed before the
                                // transport tab is selected with the chosen card. The sheet is
                                // dismissed in either case.
                                if (sheetFragment.requireParentFragment() is VirtualCardsListFragment) {
                                    Logger2.log(AppUtils.instance, "RESTORE", "RESTORE " + sheetFragment.selectedCard)
                                    (sheetFragment.requireActivity() as NewMainActivity).refreshCards();
                                    val listFragment = sheetFragment.requireParentFragment() as VirtualCardsListFragment
                                    val restoreNumber = sheetFragment.selectedCard
                                    NewMainActivity.selectTransportTab(13, restoreNumber, null, listFragment.activity as NewMainActivity, false);
                                }
                                sheetFragment.dismiss()
                            }

                            18 -> {
                                val virtualCardsFragment = target as VirtualCardsListFragment
                                try {
                                    // The options menu is turned off before the settings coroutine
                                    // starts. The coroutine runs in the fragment's lifecycleScope,
                                    // so it is cancelled if the fragment is destroyed.
                                    virtualCardsFragment.setHasOptionsMenu(false);
                                    virtualCardsFragment.lifecycleScope.launch { AddVirtualCardsSettingsCoroutine(virtualCardsFragment).addVirtualCardsSettings() }
                                } catch (e: Exception) {
                                }
                            }
                            19 -> {
                                val webViewFragment = target as WebViewFragment
                                val parentFragment = webViewFragment.requireParentFragment() as BaseWebServiceParentFragment
                                // The coroutine is launched in the parent's scope, so its lifetime
                                // follows the parent fragment rather than the web view fragment
                                // that was clicked.
                                parentFragment.lifecycleScope.launch { ReattachFragmentCoroutine(parentFragment, null).invoke(this, null) }
                            }
                            20 -> {
                                val sharedCardInfoFragment = target as SharedCardInfoFragment
                                (sharedCardInfoFragment.requireParentFragment() as TransportCardFragment).onBackPressed()
                            }
                            21 -> {
                                val confirmDialog = target as ConfirmDialog

                                // The dialog's own confirm listener receives the same clicked
                                // view, and the dialog closes only after that listener returns.
                                confirmDialog.confirmClickListener.onClick(v)
                                confirmDialog.dismiss()
                            }
                            22 -> {
                                // This calls a private method of MaterialDatePicker by name
                                // through reflection. getDeclaredMethod throws
                                // NoSuchMethodException if no method with that name and a single
                                // View parameter exists, and nothing here catches it.
                                MaterialDatePicker::class.java.getDeclaredMethod("lambda\$initHeaderToggle\$0", android.view.View::class.java).apply { isAccessible = true }.invoke(target as MaterialDatePicker<*>, v)
                            }
                            23 -> {
                                val myLocationButton = target as MyLocationButton
                                val controller: ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnController? = myLocationButton.myLocationController;
                                // Without a location controller the button click is ignored.
                                if (controller != null) {
                                    controller.onClick();
                                }
                            }
                            else -> {
                                (target as VirtualCardAdapter).onAddClick?.invoke(Unit)
                            }
                        }
                    }
                }
            }
        }
    }


}
