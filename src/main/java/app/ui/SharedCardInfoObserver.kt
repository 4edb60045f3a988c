/*
 * A single LiveData observer whose mode decides how each incoming value updates CardNumberFragment
 * and its shared model. The values cover card check results, a sync listener, favorite maps and
 * lists, view visibility, loading flags, errors and refresh requests. Values arrive as Any? and
 * are cast per mode: modes using as? skip or tolerate a wrong type, while modes using a plain as
 * or !! throw on a mismatch or null. Several modes finish by calling the parent, which is cast to
 * TransportCardFragment. Mode 6 rebuilds the favorite card rows every time it fires.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import app.analytics2.AppUtils
import app.analytics2.SecureSettings.abbreviateText
import app.events.CardActionEvent
import app.card.sync.SyncListener
import ru.cyvezo.transport.R
import app.main.TransportCardFragment
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

class SharedCardInfoObserver(
    val fragment: CardNumberFragment,
    val mode: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val map = value as? HashMap<String, CardCheckResult>
                // Empty or non-matching values are ignored. Otherwise the results are merged with
                // the current favorites, using an empty list before favorites load, and the parent
                // fetches its second page with false.
                if (!map.isNullOrEmpty()) {
                    fragment.sharedModel.setCardInfo(
                        map,
                        fragment.favoritesModel.favoriteCards.value ?: emptyList()
                    )
                    (fragment.requireParentFragment() as TransportCardFragment).fetchSecondPage(false)
                }
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val map = value as? HashMap<String, CardCheckResult>
                if (!map.isNullOrEmpty()) {
                    fragment.sharedModel.setCardInfo(
                        map,
                        fragment.favoritesModel.favoriteCards.value ?: emptyList()
                    )
                    try {
                        // Looks up the virtual card id for the first result's number. A null id
                        // throws at !!, and the outer catch then skips naming and visual info, but
                        // fetchSecondPage still runs.
                        val name = fragment.virtualModel
                            .findVidByNumber(map.entries.first().value.state.number)
                        fragment.sharedModel.nameDraft = name!!

                        val viz = try {
                            var vInfo = fragment.virtualModel.cardNumbersState.value?.get(name)
                                ?: VirtualCardVisualInfo("", 0)
                            // When the stored visual info has no name, its color is kept and the
                            // name is taken from the card's profile, or left empty if no profile
                            // matches.
                            if (vInfo.name.isNullOrEmpty()) {
                                // Fall back to the name of the card's profile
                                val profileId = fragment.virtualModel.cardProfileIds.value?.get(name)
                                val profile = fragment.virtualModel.profilesState.value?.get(profileId)
                                vInfo = VirtualCardVisualInfo(profile?.name ?: "", vInfo.color)
                            }
                            vInfo
                        } catch (_: Exception) {
                            // Any failure during the lookup gives an unnamed entry with color 0.
                            VirtualCardVisualInfo("", 0)
                        }
                        fragment.sharedModel.updateVisualInfo(viz, fragment.requireContext())
                    } catch (_: Exception) {
                        // no-op
                    }
                    (fragment.requireParentFragment() as TransportCardFragment).fetchSecondPage(false)
                }
            }

            2 -> {
                @Suppress("UNCHECKED_CAST")
                val sl = value as? SyncListener
                if (sl != null) {
                    // reset runs before the listener is stored, so it cannot clear the new
                    // listener; the status then goes back to STATUS_ACTIVE.
                    fragment.sharedModel.reset()
                    fragment.sharedModel.syncListener = sl
                    fragment.sharedModel.lastIndex = fragment.sharedModel.STATUS_ACTIVE
                }
            }

            3 -> {
                @Suppress("UNCHECKED_CAST")
                val map = value as? HashMap<Any?, Any?>
                // A null or non-map value throws here.
                fragment.sharedModel.favoriteCardsMap = map!!
            }

            4 -> {
                val show = value as Boolean
                // INVISIBLE keeps the action icon's space so the layout does not shift, while the
                // balance views below use GONE.
                fragment.imageAction.visibility = if (show) View.VISIBLE else View.INVISIBLE
            }

            5 -> {
                val show = value as Boolean
                fragment.imageBalance.visibility = if (show) View.VISIBLE else View.GONE
                fragment.buttonBalanceFrame.visibility = if (show) View.VISIBLE else View.GONE
            }

            6 -> {
                @Suppress("UNCHECKED_CAST")
                val list = value as? List<FavoriteCardItem>
                // A null list counts as empty for both the shared model and extraItems.
                fragment.sharedModel.updateFavoriteInfo(list ?: emptyList())
                fragment.extraItems = list ?: emptyList()

                // Rows are rebuilt from scratch each time, so the old views are removed first to
                // avoid duplicates.
                fragment.favoriteList.removeAllViews()

                for (item in fragment.extraItems) {
                    val inflater = fragment.activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                    // Inflated without a parent; addView gives the row its layout params.
                    val row = inflater.inflate(R.layout.item_virtual_card, null)

                    val colorFrame = row.findViewById<FrameLayout>(R.id.icon_color)
                    val vNumber = row.findViewById<TextView>(R.id.virtual_number)
                    val vName = row.findViewById<TextView>(R.id.virtual_name)
                    val vCardName = row.findViewById<TextView>(R.id.text_card_name)

                    // Both labels get the same abbreviated number, and the visibility rules below
                    // decide which one shows.
                    vNumber.text = abbreviateText(item.number, false)
                    vName.text = abbreviateText(item.number, false)

                    val cardName = try {
                        // Names over 20 characters are cut to 20, e.g. a 25-character name keeps
                        // its first 20. A null name throws at !! and the catch leaves the label
                        // empty.
                        if (item.name!!.length > 20) item.name.take(20) else item.name
                    } catch (_: Exception) {
                        ""
                    }
                    vCardName.text = cardName

                    // Unnamed cards show only vName, while named cards show the number and the
                    // name. INVISIBLE keeps the space of the hidden views.
                    if (item.name.isNullOrEmpty()) {
                        vNumber.visibility = View.INVISIBLE
                        vCardName.visibility = View.INVISIBLE
                        vName.visibility = View.VISIBLE
                    } else {
                        vNumber.visibility = View.VISIBLE
                        vCardName.visibility = View.VISIBLE
                        vName.visibility = View.INVISIBLE
                    }

                    if (fragment.activity != null) {
                        colorFrame.background = AppUtils.colorDrawable(item.color)
                    }

                    // Tap and long press each receive the item, so their handlers act on that
                    // card.
                    row.setOnClickListener(ClickHandler2(1, fragment, item))
                    row.setOnLongClickListener(FavoriteCardLongClickListener(fragment, item))

                    fragment.favoriteList.addView(row)
                }

                try {
                    // After the rebuild the list scrolls back to the top and focus moves to the
                    // card body; any failure here is ignored.
                    fragment.scrollView.fullScroll(View.FOCUS_UP)
                    fragment.cardBody.requestFocus()
                } catch (_: Exception) {
                    // ignore
                }
            }

            7 -> {
                val show = value as Boolean
                fragment.loadIndicator.visibility = if (show) View.VISIBLE else View.GONE
            }

            8, 9 -> {
                val items = value as? List<*>
                // isLoading is true when the list has items, and false for null, empty or non-list
                // values.
                fragment.sharedModel.isLoading = !(items.isNullOrEmpty())
            }

            10 -> {
                (fragment.requireParentFragment() as TransportCardFragment).handleError((value as CardActionEvent).exception)
            }

            11 -> {
                val ev = value as? CardActionEvent
                if (ev != null) {
                    (fragment.requireParentFragment() as TransportCardFragment).handleError(ev.exception)
                }
            }

            12, 13 -> {
                // true asks the parent to refresh the card data; false hides its loader and clears
                // pendingFlag.
                if (value as Boolean) {
                    (fragment.requireParentFragment() as TransportCardFragment).refreshCardData()
                } else {
                    (fragment.requireParentFragment() as TransportCardFragment).hideLoader()
                    fragment.pendingFlag = false
                }
            }

            else -> {
                // Every other mode stores a non-empty map as operationsMap and otherwise keeps the
                // previous map.
                @Suppress("UNCHECKED_CAST")
                val map = value as? HashMap<Any?, Any?>
                if (!map.isNullOrEmpty()) {
                    fragment.sharedModel.operationsMap = map
                }
            }
        }
    }
}
