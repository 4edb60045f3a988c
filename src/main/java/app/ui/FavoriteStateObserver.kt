/*
 * Observes LiveData for a FastPayFragment2, with kind fixing how each value is cast and applied.
 * Branches toggle menu items, route a binding result to the activity or the parent fragment
 * according to App.isFastPayMode, push favorite cards into the shared view model, schedule delayed
 * runnables and show errors. Each branch assumes that the host matches the mode flag, and a
 * mismatch fails at the cast.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import app.main.TransportCardFragment
import app.analytics2.AppUtils as AppLog
import app.analytics2.Logger2Impl as Logger
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import app.events.CardActionEvent as ErrorState

/** LiveData observer for [owner]; [kind] selects which value is handled. */
class FavoriteStateObserver(
    val owner: FastPayFragment2,
    val kind: Int,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                // A null or empty list hides the sectors item; if the item is absent, the safe
                // call skips it.
                val items = value as List<*>?
                owner.sectorsItem?.isVisible = !items.isNullOrEmpty()
            }
            1 -> {
                val isFirstBinding = value as Boolean
                val fragment = owner
                // True means a first binding and refreshes card data through whichever owner the
                // mode selects; false only refreshes the parent.
                if (isFirstBinding) {
                    if (App.isFastPayMode) {
                        val fastPayActivity = fragment.activity as FastPayActivity
                        fastPayActivity.refreshCardData(false)
                    } else {
                        val mainFragment = fragment.requireParentFragment() as TransportCardFragment
                        TransportCardFragment.onCardBound(mainFragment)
                    }
                } else {
                    fragment.refreshParent()
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val storeLocationFull = value as List<Any?>?
                Logger.log(AppLog.logger, "FavoriteList", "Update")
                val fragment = owner
                val viewModel = fragment.sharedViewModel
                // The list must not be null, and entries that are not FavoriteCardItem are dropped
                // before the view model is updated.
                viewModel.updateFavoriteInfo(storeLocationFull!!.filterIsInstance<FavoriteCardItem>())
                fragment.updateCardAppearance()
            }
            3 -> {
                val isCardRegistered = value as Boolean?
                owner.favoriteItem?.isVisible = isCardRegistered!!
            }
            4 -> {
                val id = value as Int?
                if (id != null) {
                    val fragment = owner
                    // A null id posts nothing; otherwise two runnables are posted on the main
                    // looper, one after 200 ms and one after 15 s, with the fragment and the id
                    // given in opposite argument orders.
                    Handler(Looper.getMainLooper())
                        .postDelayed(FavoriteRunnable(fragment, id), 200L)
                    Handler(Looper.getMainLooper())
                        .postDelayed(FavoriteRunnable(id, fragment), 15_000L)
                }
            }
            else -> {
                // A null value is ignored; otherwise its error goes to whichever activity the mode
                // flag selects.
                val result = value as ErrorState?
                if (result != null) {
                    val fragment = owner
                    val stop = result.error
                    if (App.isFastPayMode) {
                        (fragment.activity as FastPayActivity).showError(stop)
                    } else {
                        (fragment.activity as NewMainActivity).showError(stop)
                    }
                }
            }
        }
    }
}
