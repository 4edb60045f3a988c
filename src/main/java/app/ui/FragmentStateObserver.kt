/*
 * Turns LiveData updates from CitySelectionFragment's view models into view changes, with the
 * constructor's kind number choosing the branch and the type the value is cast to. One class
 * serves many registrations, each passing its own kind, so a value of the wrong type for that kind
 * fails its cast and throws. Kinds 2 through 8 and 10 only ask the fragment to refresh its parent
 * profile. Kind 9, on a false value, runs a load sequence across several view models and the
 * hosting NewMainActivity, and registers a fresh kind-10 instance on the link state.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.events.CardActionEvent
import app.main.ActivityClickListener
import app.main.ProfileFragment
import app.compat.ActivityLauncher
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.BannersViewModel
import ru.cyvezo.transport.fragment.FaqViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.InfoViewModel
import ru.cyvezo.transport.fragment.NewsViewModel
import ru.cyvezo.transport.fragment.ProfileViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutHelper

/**
 * The kind is fixed for the life of an instance, and the fragment reference is held for as long as
 * the LiveData keeps this observer.
 */
class FragmentStateObserver(
    private val fragment: CitySelectionFragment,
    private val kind: Int,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val b = fragment
        when (kind) {
            0 -> { // IS LOADING
                // Throws if the value is null or not a Boolean, since the cast is to a non-null
                // type.
                val isLoading = value as Boolean
                if (isLoading){
                    b.citySelector.visibility = View.INVISIBLE
                    b.cityLoadingView.visibility = View.VISIBLE
                }else{
                    b.cityLoadingView.visibility = View.INVISIBLE
                    // A null map list counts as size 0, so the city selector shows only with two
                    // or more maps, for example 1 map hides it and 2 show it.
                    if (b.getLocationViewModel().maps.value?.size?:0 > 1) {
                        b.citySelector.visibility = View.VISIBLE
                    } else {
                        b.citySelector.visibility = View.INVISIBLE
                    }
                }
            }

            1 -> {
                val maps = value as List<*>
                // With two or more maps the region name opens the region picker through
                // ProfileClickListener kind 4; with one or none it falls back to
                // ActivityClickListener(2).
                if (maps.size > 1) {
                    b.regionSelector.visibility = View.VISIBLE
                    b.currentNameRegion.setOnClickListener(
                        ProfileClickListener(b, 4)
                    )
                } else {
                    b.regionSelector.visibility = View.INVISIBLE
                    b.currentNameRegion.setOnClickListener(ActivityClickListener(2))
                }
            }
            // Kinds 2 to 8 and kind 10 ignore the value and only refresh the parent profile.
            2 -> {
                b.updateParentProfile()
            }
            3 -> {
                b.updateParentProfile()
            }
            8 -> {
                b.updateParentProfile()
            }
            5 -> {
                b.updateParentProfile()
            }
            4 -> {
                b.updateParentProfile()
            }
            6 -> {
                b.updateParentProfile()
            }
            7 -> {
                b.updateParentProfile()
            }
            9 -> {
                // Everything in this branch runs only when the value is false; a true value does
                // nothing.
                val hasCards = value as Boolean
                if (!hasCards){
                    VirtualCardShortcutHelper.checkShortcuts()
                    // If neither AppState check holds, the activity shows sign-up instead of
                    // loading any data.
                    if ( AppState.refreshRegionId() || AppState.needsKeyReset()){
                        if (AppState.refreshRegionId()){
                            // The virtual card steps run only when the region id check and
                            // canUseCardMode2 both hold.
                            if (FeatureFlags.canUseCardMode2()) {
                                b.getVirtualCardViewModel().requestCardRenewal()
                                b.getVirtualCardViewModel().createCardShortcuts()
                                (b.requireActivity() as NewMainActivity).observeVirtualCardData()
                                val model = b.getVirtualCardViewModel()
                                // loadUserCards runs in the view model's scope, so it is tied to
                                // the view model rather than to this fragment's view.
                                model.viewModelScope.launch {
                                    model.loadUserCards()
                                }
                                if (FeatureFlags.isCardFlagEnabled()){
                                    val currentColors = b.getVirtualCardViewModel().cardColorsState.value
                                    // The permission check runs only when no card colors have been
                                    // loaded yet, either null or an empty collection.
                                    if (currentColors.isNullOrEmpty()){
                                        b.getVirtualCardViewModel().checkBackgroundPermission()
                                    }
                                }
                                // A failure while refreshing balances is caught here so the rest
                                // of the load sequence still runs.
                                try {
                                    if (FeatureFlags.isCardFlagEnabled()){
                                        b.getVirtualCardViewModel().refreshBalances()
                                    }
                                }catch (e:Exception){}
                            }
                        }
                        // The profile reload depends on the region id check alone, even when the
                        // key reset check also holds.
                        if (AppState.refreshRegionId()){
                            (b.profileViewModel.value as ProfileViewModel).loadProfile()
                        }
                        (b.favoriteCardsViewModel.value as FavoriteCardsViewModel).setFavoritesOnly(false)
                        (b.newsViewModel.value as NewsViewModel).loadNews()
                        (b.faqViewModel.value as FaqViewModel).loadFaq()
                        // Bound to viewLifecycleOwner, so LiveData drops this observer when the
                        // fragment view is destroyed. Each link-state change then refreshes the
                        // parent profile through kind 10; the one of an earlier load is removed first.
                        b.getVirtualCardViewModel().isLinkedState.removeObservers(b.viewLifecycleOwner)
                        b.getVirtualCardViewModel().isLinkedState.observe(b.viewLifecycleOwner, FragmentStateObserver(b,10))
                        (b.infoViewModel.value as InfoViewModel).loadInfo()
                        (b.bannersViewModel.value as BannersViewModel).loadBanners()
                        (b.servicesViewModel.value as ServicesViewModel).loadServices()
                        // A failed activity cast or menu setup is caught so the observer does not
                        // crash the fragment.
                        try {
                            (b.requireActivity() as NewMainActivity).setupNavigationMenu(true)
                            (b.requireActivity() as NewMainActivity).selectProfileTab()
                        } catch (exception:Exception){}
                    }else{
                        (b.requireActivity() as NewMainActivity).showSignUp(false)
                    }
                }
            }

            10 -> {
                b.updateParentProfile()
            }

            11 -> {
                // Kind 11 shows the given text as the current region name.
                val text = value as String
                b.currentNameRegion.text = text
            }
            12 -> {
                // Kind 12 shows the warning and swaps the save button's label to the
                // add-virtual-space text while the warning is visible.
                val show = value as Boolean
                b.warning.visibility = if (show) View.VISIBLE else View.GONE
                b.buttonSave.text= b.getString(if (show) R.string.add_virtual_space else R.string.save)
            }
            13 -> {
                val isEnabled = value as Boolean
                // Kind 13 removes the save button from layout entirely when disabled, rather than
                // just hiding it.
                b.buttonSave.visibility = if (isEnabled) View.VISIBLE else View.GONE
            }
            14 -> {
                // When the event flag is set, the back press runs first; the error is handed to
                // the parent in every case.
                val event = value as CardActionEvent
                if (event.flag){
                    (b.requireParentFragment() as ProfileFragment).handleBackPress()
                }
                (b.requireParentFragment() as ProfileFragment).handleError(event.error)
            }
            15 -> {
                // True shows the parent's loading state; false starts its hide job rather than
                // hiding at once.
                val loading = value as Boolean
                if (loading){
                    (b.requireParentFragment() as ProfileFragment).showLoading()
                }else{
                    (b.requireParentFragment() as ProfileFragment).launchHideJob()
                }
            }
            16 -> {
                val items = value as List<*>
                // For example, 3 items show everything, 1 item leaves the city selector invisible
                // but shows the rest, and 0 items take all four views out of layout.
                if (items.size > 1) {
                    b.citySelector.visibility = View.VISIBLE
                } else {
                    b.citySelector.visibility = View.INVISIBLE
                }
                if (items.isEmpty()){
                    // The empty case overrides the INVISIBLE set just above with GONE.
                    b.citySelector.visibility = View.GONE
                    b.cityDescription.visibility = View.GONE
                    b.currentNameCity.visibility = View.GONE
                    b.selectedCityFrame.visibility = View.GONE
                }else{
                    b.cityDescription.visibility = View.VISIBLE
                    b.currentNameCity.visibility = View.VISIBLE
                    b.selectedCityFrame.visibility = View.VISIBLE
                }
            }
            17 -> {
                val currentCityName = value as String
                // An empty city name falls back to the select-region prompt.
                if (currentCityName.isNotEmpty()){
                    b.currentNameCity.text = currentCityName
                }else{
                    b.currentNameCity.text = b.getString(R.string.select_region)
                }
            }
            else -> {
                // Every kind not matched above lands here and must carry a Boolean; INVISIBLE
                // keeps the description's space in the layout.
                val isConfirmed = value as Boolean
                b.cityDescription.visibility =
                    if (isConfirmed) View.VISIBLE else View.INVISIBLE
                b.currentNameCity.setTextColor(
                    ActivityLauncher.getColor(
                        b.requireContext(),
                        if (isConfirmed) R.color.white else R.color.hint_login
                    )
                )
            }
        }
    }
}
