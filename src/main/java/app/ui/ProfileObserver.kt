/*
 * One observer class serves three FavoriteCardsFragment streams, chosen by kind. Kind 0 replaces
 * the adapter's list and toggles the empty view, and kind 1 handles a CardActionEvent. Any other
 * kind reads the value as a loading flag and tells the parent ProfileFragment to show loading or
 * to launch the hide job.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import app.events.CardActionEvent
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import app.main.ProfileFragment

/**
 * Классы-наблюдатели (Observers) для UI-слоя приложения.
 */
class ProfileObserver(
    private val fragment: FavoriteCardsFragment,
    private val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                // The list is handed to the adapter as is, without a copy. An empty list shows
                // emptyView; any other list hides it.
                val list = value as List<Any?>
                fragment.adapter.items = list as MutableList<FavoriteCardItem>
                fragment.adapter.notifyDataSetChanged()
                if (list.isEmpty()) fragment.emptyView.setVisibility(View.VISIBLE)
                else fragment.emptyView.setVisibility(View.GONE)
            }

            1 -> {
                val result = value as CardActionEvent?
                if (result != null) {
                    // A flagged event clears the list, shows the empty view and asks the parent to
                    // go back. Flagged or not, the parent then gets the error. A null event is
                    // ignored.
                    if (result.flag) {
                        fragment.adapter.items = mutableListOf()
                        fragment.adapter.notifyDataSetChanged()
                        fragment.emptyView.setVisibility(View.VISIBLE)
                        (fragment.requireParentFragment() as ProfileFragment).handleBackPress()
                    }
                    (fragment.requireParentFragment() as ProfileFragment).handleError(result.error)
                }
            }

            else -> {
                // A null value throws here, because it is cast to a non-null Boolean.
                val isBoolean = value as Boolean
                if (isBoolean) {
                    (fragment.requireParentFragment() as ProfileFragment).showLoading()
                } else {
                    (fragment.requireParentFragment() as ProfileFragment).launchHideJob()
                }
            }
        }
    }
}
