/*
 * Handles clicks on the card options of a CardBalanceFragment, with the type code fixed at
 * construction choosing the action. Types 0 and 1 do nothing in selection mode; otherwise they
 * reset the shared operations map and open the balance screen or the trips list. They go through
 * FastPayActivity when App.appVisible is true and through the parent TransportCardFragment
 * otherwise. Type 2 shows the favorites sheet, and any other type asks for confirmation before
 * deleting the card.
 */
package app.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppState
import app.main.tripsListFlow
import app.main.TripsListLauncher
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import app.main.TransportCardFragment
import ru.cyvezo.transport.R

class CardOptionsClickListener(
    private val fragment: CardBalanceFragment,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // Any exception, such as a failed cast of the activity or parent or a missing
                // parent fragment, is swallowed, and the click then does nothing.
                try {
                    if (!fragment.isSelectionMode()) {
                        fragment.sharedViewModel.operationsMap = HashMap()
                        if (App.appVisible) {
                            (fragment.activity as FastPayActivity).showLoadingScreen(false)
                        } else {
                            (fragment.requireParentFragment() as TransportCardFragment).showBalanceScreen(false)
                        }
                    }
                } catch (_: Exception) {}
            }
            1 -> {
                try {
                    if (!fragment.isSelectionMode()) {
                        fragment.sharedViewModel.operationsMap = HashMap()
                        if (App.appVisible) {
                            val activity = fragment.activity as FastPayActivity
                            // The flow runs in the activity's lifecycle scope, so it is cancelled
                            // when the activity is destroyed.
                            activity.lifecycleScope.launch { activity.tripsListFlow() }
                        } else {
                            val parent = fragment.requireParentFragment() as TransportCardFragment
                            parent.lifecycleScope.launch { TripsListLauncher(parent).launch() }
                        }
                    }
                } catch (_: Exception) {}
            }
            2 -> {
                // A null favorites value falls back to an empty list, so the sheet always receives
                // a list.
                fragment.mFavoriteCardBottomSheetDialogViewer.showFavoriteSheet(
                    fragment.favoritesViewModel.favoriteCards.value ?: emptyList<Any>(),
                    fragment.sharedViewModel.cardNumber,
                    null,
                    null,
                    false
                )
            }
            else -> {
                val cardNumber = fragment.sharedViewModel.cardNumber
                val context = fragment.requireContext()
                val dialog = AdBannerDialog(context)
                dialog.setCancelable(true)
                dialog.setMessage(
                    String.format(fragment.getString(R.string.card_dialog_title), AppState.formatCardNumber(cardNumber, false))
                )
                // The delete button is handled by ActionClickListener2 with action 0, using the
                // card number read when the dialog was built.
                dialog.setPositiveButton(
                    fragment.getString(R.string.card_dialog_delete),
                    ActionClickListener2(fragment, 0, cardNumber, dialog),
                    null
                )
                dialog.setNegativeButton(fragment.getString(R.string.card_dialog_cancel), DialogButtonListener(dialog, 0), null)
                dialog.show()
            }
        }
    }
}
