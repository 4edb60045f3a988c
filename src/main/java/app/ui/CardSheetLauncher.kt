/*
 * Shows favourite-card and virtual-card bottom sheets through a FragmentManager, keeping the last
 * sheet so a visible one is dismissed first. The constructor used fixes the held view model.
 * showVirtualCardSheet casts it, so it needs the VirtualCardViewModel one. Each show method builds
 * a new sheet with selectedId, attaches callbacks that receive this launcher, and shows it under a
 * fixed tag.
 */
package app.ui

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import app.analytics2.FeatureFlags
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

class CardSheetLauncher {
    /**
     * This is the last sheet shown. It is replaced on every show call after its visibility is
     * checked.
     */
    private var activeSheet: com.google.android.material.bottomsheet.BottomSheetDialogFragment? = null
    private val fragmentManager: FragmentManager
    private val selectedId: Int
    /**
     * It is typed as plain ViewModel so both constructors can fill it, and callers cast it back.
     */
    val parentViewModel: ViewModel
    val context: Context

    constructor(
        fragmentManager: FragmentManager,
        selectedId: Int,
        parentViewModel: VirtualCardViewModel,
        context: Context,
    ) {
        this.fragmentManager = fragmentManager
        this.selectedId = selectedId
        this.parentViewModel = parentViewModel
        this.context = context
    }

    constructor(
        fragmentManager: FragmentManager,
        selectedId: Int,
        parentViewModel: FavoriteCardsViewModel,
        context: Context,
    ) {
        this.fragmentManager = fragmentManager
        this.selectedId = selectedId
        this.parentViewModel = parentViewModel
        this.context = context
    }

    fun showFavoriteSheet(
        cards: List<*>, balance: String?,
        number: String?, cardId: Int?, isNew: Boolean,
    ) {
        if ((activeSheet as FavoriteCardBottomSheet?)?.isVisible == true) {
            (activeSheet as FavoriteCardBottomSheet?)?.dismiss()
        }

        // Only FavoriteCardItem entries reach the sheet, because filterIsInstance drops the rest.
        activeSheet = FavoriteCardBottomSheet(
            cards.filterIsInstance<FavoriteCardItem>(),
            FeatureFlags.getCardNumber(),
            balance, number, cardId, isNew, selectedId
        )

        (activeSheet as FavoriteCardBottomSheet).cardAddCallback =
            FavoriteCardItemHandler(isNew, this)

        (activeSheet as FavoriteCardBottomSheet).controller =
            MultiActionCallback(this, 3)

        (activeSheet as FavoriteCardBottomSheet).show(
            fragmentManager,
            "FavoriteBottomSheetDialogFragment"
        )
    }

    fun showVirtualCardSheet(vid: String, number: String, info: VirtualCardVisualInfo?) {
        val vm = parentViewModel as VirtualCardViewModel
        if ((activeSheet as VirtualCardBottomSheetFragment?)?.isVisible == true) {
            (activeSheet as VirtualCardBottomSheetFragment?)?.dismiss()
        }
        // This stays null unless every lookup succeeds. The sheet receives only whether a default
        // was found.
        var cardColorDef: String? = null
        try {
            // vid maps through periodMapState to a profile key, and that profile's colour id
            // selects a priceState entry, whose default is kept. A null at any step gives null,
            // and an exception is swallowed.
            vm.priceState.value?.let {
                val map = vm.profilesState.value
                val colorId = if (map != null) {
                    map.get(vm.periodMapState.value?.get(vid))?.color?.id
                } else {
                    null
                }
                cardColorDef = it.get(colorId)?.`default`
            }
        } catch (e: Exception) {
        }
        // A null info is replaced by a VirtualCardVisualInfo built from an empty string and 0.
        activeSheet = VirtualCardBottomSheetFragment(vid, number,
            info ?: VirtualCardVisualInfo("", 0), cardColorDef != null, selectedId)
        (activeSheet as VirtualCardBottomSheetFragment).presenter =
            MultiActionCallback(this, 14)
        (activeSheet as VirtualCardBottomSheetFragment).navigator =
            PaymethodSheetListener(this, 2)
        (activeSheet as VirtualCardBottomSheetFragment).show(
            fragmentManager, "VirtualCardBottomSheetDialogFragment"
        )
    }
}
