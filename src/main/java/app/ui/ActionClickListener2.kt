/*
 * Handles a click by running one of eleven actions, picked by the integer case fixed at
 * construction. The untyped dialog, param1 and param2 fields are cast to whatever that branch
 * expects, so the caller must pair each case with matching objects; otherwise the click throws
 * ClassCastException. Most branches act on a view model (add a card, launch a job in its
 * viewModelScope or refresh a card) and then dismiss the AdBannerDialog held in param2. Case 4
 * routes a fixed link through DeeplinkRouter. The else branch, reached by the adapter
 * constructor's case 10, forwards a selection to VirtualCardListAdapter.
 */
package app.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import a.CoroutineLauncher
import app.cardlist.VirtualCardListAdapter
import app.main.TransportCardFragment
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.adapters.DeeplinkRouter
import ru.cyvezo.transport.api.models.app.AppItem
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.fragment.DeviceListFragmentViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.PaymethodListFragmentViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class ActionClickListener2 : View.OnClickListener {
    /**
     * Picks the branch in onClick: values 0 to 9 have their own branches, and every other value,
     * including the 10 set by the adapter constructor, takes the else branch.
     */
    val case: Int
    /**
     * Despite the name, this holds the owning fragment, activity or adapter, and each branch casts
     * it to its own type.
     */
    val dialog: Any
    val param1: Any?
    val param2: Any?
    constructor(dialog:Any,case:Int,param1:Any?,param2:Any?){
        this.case = case
        this.dialog = dialog
        this.param1 = param1
        this.param2 = param2
    }
    /**
     * Fixes case 10 so that onClick takes the else branch, where param1 is only a non-empty gate
     * and param2 is the key into the adapter's maps.
     */
    constructor(param1:String?,dialog:VirtualCardListAdapter,param2:String?){
        this.case = 10
        this.dialog = dialog
        this.param1 = param1
        this.param2 = param2
    }
    override fun onClick(p0: View?) {
        when (case) {
            0 -> {
                (dialog as CardBalanceFragment).favoritesViewModel.addCard(param1 as String)
                (param2 as AdBannerDialog).dismiss()
            }

            // Launches DeviceListLoadJob with the AppItem id in the view model's scope, then
            // dismisses at once without waiting for the job.
            1 -> {
                val deviceListFragmentViewModel =
                    (dialog as DeviceListFragment).viewModel
                CoroutineLauncher.launch(
                    deviceListFragmentViewModel.viewModelScope,
                    context = null,
                    start = null,
                    block = DeviceListLoadJob(
                        deviceListFragmentViewModel,
                        (param1 as AppItem).id
                    ),
                    mask = 3
                )
                (param2 as AdBannerDialog).dismiss()
            }

            // The CardSheetLauncher's parentViewModel must be a FavoriteCardsViewModel here, and
            // case 6 needs a VirtualCardViewModel from the same field.
            2 -> {
                ((dialog as CardSheetLauncher).parentViewModel as FavoriteCardsViewModel).addCard(
                    param1 as String
                )
                (param2 as AdBannerDialog).dismiss()

            }

            3 -> {
                (dialog as FavoriteCardsFragment).viewModel.addCard((param1 as FavoriteCardItem).number)
                (param2 as AdBannerDialog).dismiss()
            }

            4 -> {
                val url = "https://cards.example/virtualnaya-transportnaya-karta/"
                // If isInnerDeeplink throws, the banner is dismissed and the handler returns
                // before any routing is attempted.
                val isInner = try {
                    DeeplinkRouter.isInnerDeeplink(url)
                } catch (e: Exception) {
                    (param2 as AdBannerDialog).dismissAndMarkViewed(false)
                    return
                }
                // The dialog is used only as a Context for getString; navigation goes through
                // App.getCurrentActivity instead.
                val context = dialog as NewMainActivity

                // Any exception raised while routing is caught here, so the dismissal below runs
                // after success, failure or a throw.
                try {
                    // There are three outcomes: an inner deeplink goes to DeeplinkRouter.process,
                    // a service deeplink is matched against the loaded services, and any other
                    // link shows the addressUnableLaunch message.
                    if (isInner) {
                        val success = DeeplinkRouter.process(
                            url,
                            App.getCurrentActivity() as NewMainActivity

                        )
                        if (!success) {
                            (App.getCurrentActivity() as NewMainActivity).sendServiceMessage(
                                context.getString(
                                    R.string.addressUnableLaunch
                                )
                            )
                        }
                    } else {
                        if (DeeplinkRouter.isServiceDeeplink(url)) {
                            val service = try {
                                (param1 as ServicesViewModel).services.value?.filterIsInstance<ServiceItem>()?.firstOrNull {
                                    it.url == url
                                }
                            } catch (e: Exception) {
                                null
                            }

                            if (service != null) {
                                (App.getCurrentActivity() as NewMainActivity).selectService(
                                    service
                                )
                            } else {
                                (App.getCurrentActivity() as NewMainActivity).sendServiceMessage(
                                    context.getString(
                                        R.string.addressUnableLaunch
                                    )
                                )
                            }
                        } else {
                            // Не inner и не service deeplink
                            (App.getCurrentActivity() as NewMainActivity).sendServiceMessage(
                                context.getString(
                                    R.string.addressUnableLaunch
                                )
                            )
                        }
                    }
                } catch (e: Exception) {

                }



                (param2 as AdBannerDialog).dismissAndMarkViewed(false)
            }

            5 -> {
                // viewModel is a holder whose value must be a PaymethodListFragmentViewModel; the
                // PaymethodItem in param1 goes to PaymethodDeleteAction.
                val paymethodViewModel =
                    (dialog as PaymethodListFragment).viewModel.value as PaymethodListFragmentViewModel
                CoroutineLauncher.launch(
                    paymethodViewModel.viewModelScope,
                    context = null,
                    start = null,
                    block = PaymethodDeleteAction(paymethodViewModel, param1 as PaymethodItem),
                    mask = 3
                )
                (param2 as AdBannerDialog).dismiss()
            }

            6 -> {
                val virtualCardViewModel =
                    ((dialog as CardSheetLauncher).parentViewModel as VirtualCardViewModel)
                CoroutineLauncher.launch(
                    virtualCardViewModel.viewModelScope,
                    context = null,
                    start = null,
                    block = CardRemovalCoroutine(virtualCardViewModel, param1 as String),
                    mask = 3
                )
                (param2 as AdBannerDialog).dismiss()
            }

            // Hiding progress may fail, for example if the activity is not a FastPayActivity or is
            // detached; the failure is ignored so that the card refresh and the dismissal still
            // run.
            7 -> {
                try {
                    (((dialog as VirtualCardFragment).activity) as FastPayActivity).hideProgress()
                } catch (e: Exception) {

                }
                (dialog as VirtualCardFragment).virtualCardViewModel.refreshCardByNumber(
                    param1 as String
                )
                (param2 as AdBannerDialog).dismiss()
            }

            8 -> {
                // Refreshes the parent TransportCardFragment's data first, then the single card by
                // number.
                TransportCardFragment.refreshCardData((dialog as VirtualCardFragment2).requireParentFragment() as TransportCardFragment)
                (dialog as VirtualCardFragment2).virtualCardViewModel.refreshCardByNumber(param1 as String)
                (param2 as AdBannerDialog).dismiss()
            }

            9 -> {
                // Same removal job as case 6; the two differ only in where the
                // VirtualCardViewModel comes from.
                val virtualCardViewModel = (dialog as VirtualCardsFragment).getViewModel()
                CoroutineLauncher.launch(
                    virtualCardViewModel.viewModelScope,
                    context = null,
                    start = null,
                    block = CardRemovalCoroutine(virtualCardViewModel, param1 as String),
                    mask = 3
                )
                (param2 as AdBannerDialog).dismiss()
            }
            else -> {
                if (!(param1 as String?).isNullOrEmpty()) {
                    val call = (dialog as VirtualCardListAdapter)
                    // Example: statusCodes[key] = 200, activeFlags[key] = null and
                    // selectedFlags[key] = false pass the check, so the listener receives the key.
                    // A missing status gives null, not 200, and either flag being true also makes
                    // the click do nothing.
                    if (call.statusCodes[param2] == 200 && call.activeFlags[param2] != true && call.selectedFlags[param2] != true) {
                        call.onItemSelectedListener?.invoke(param2 as String)
                    }
                }
            }
        }
        }
    }
