/*
 * Reacts to one of three LiveData streams, with kind choosing how each value is read. Kind 0
 * receives a list of PaymethodItem, kind 1 receives a CardActionEvent, and any other kind receives
 * a loading Boolean. The casts require each observer to be attached to a stream of the matching
 * type. Kind 0 refreshes the fragment's adapter and keeps the chosen pay method stored under
 * "paymethod" in the region's shared preferences. The other kinds forward to the parent
 * ProfileFragment.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.events.CardActionEvent
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.ProfileFragment
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.utils.SettingsKeys

class PaymethodObserver(
  private val fragment: PaymethodFragment,
  private val kind: Int
) : Observer<Any?> {

  override fun onChanged(it: Any?) {
    with(fragment) {
      when (kind) {
        0 -> {
          val newValues = it as List<PaymethodItem>
          val localAdapter = adapter

          val regionalSettingsGroupName =
            SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())

          // The preferences group name comes from the current region group. A missing key yields
          // an empty string, which counts as no selection.
          localAdapter.selectedId = App.getAppContext()
            .getSharedPreferences(regionalSettingsGroupName, 0)
            .getString("paymethod", "")!!

          localAdapter.items = newValues

          // For example, a saved id that is absent from the new list, or an empty saved id, gives
          // false.
          val isSelected =
            localAdapter.selectedId.length > 0 &&
              localAdapter
                .items
                .any { (it as PaymethodItem).id == localAdapter.selectedId }

          if (!isSelected) {
            if (localAdapter.items.isNotEmpty()) {
              // The first item becomes the selection and is written back with commit, which saves
              // synchronously. If the list is empty, the selection stays empty and nothing is
              // saved.
              localAdapter.selectedId = (localAdapter
                .items[0] as PaymethodItem)
                .id!!

              with(
                App
                  .getAppContext()
                  .getSharedPreferences(
                    SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup()),
                    0
                  )
                  .edit()
              )
              {
                putString("paymethod", localAdapter.selectedId)
                commit()
              }
            }
          }

          localAdapter.notifyDataSetChanged()

          emptyView?.apply {
            // The empty view is shown only when the new list has no items.
            visibility = if (newValues.isEmpty()) View.VISIBLE else View.GONE
          }

          Logger2.log(AppUtils.logger, "PAY",
            "CHANGE ${newValues.size}"
          )
        }

        1 -> {
          val event = it as CardActionEvent

          // When a reload is requested, it is triggered before the event's result reaches
          // handleError.
          if (event.reload) {
            (requireParentFragment() as ProfileFragment).reload()
          }

          (requireParentFragment() as ProfileFragment).handleError(event.result)
        }

        else -> {
          val isLoading = it as Boolean

          Logger2.log(AppUtils.logger, "PAY",
            "LOADING ${isLoading}"
          )

          // The loading value switches the parent's loader on or off.
          if (isLoading) {
            (requireParentFragment() as ProfileFragment).showLoader()
          }
          else {
            (requireParentFragment() as ProfileFragment).hideLoader()
          }
        }
      }
    }
  }
}
