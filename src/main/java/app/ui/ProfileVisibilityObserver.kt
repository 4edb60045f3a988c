/*
 * Applies one observed LiveData value to the settings screen, with kind choosing which group of
 * views or which action the value drives. Most kinds expect a Boolean and turn it into VISIBLE or
 * GONE for one or more views. Kinds 5, 10 and 12 expect a String for text, kind 9 expects a
 * nullable CardActionEvent, and kinds 7 and 8 call into the parent ProfileFragment. A value of
 * another type throws ClassCastException at the cast. Several branches also read App.mapEnabled,
 * so the same value can give different results depending on that flag.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import app.main.ProfileFragment
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.RegionMapViewModel

class ProfileVisibilityObserver(val kind: Int, val owner: SettingsFragment) : Observer<Any?> {
  override fun onChanged(visible: Any?) {
    when (kind) {
      0 -> {
        val newVisible = if (visible as Boolean) View.VISIBLE else View.GONE
        owner.virtualDivider.visibility = newVisible
      }
      1 -> {
        val newVisible = if (visible as Boolean) View.VISIBLE else View.GONE
        owner.devices.visibility = newVisible
        owner.devicesDivider.visibility = newVisible
      }
      2 -> {
        // The views are shown when the value is true and there are at least two maps, or whenever
        // maps are enabled and there are at least two region items. For example, false with
        // mapEnabled and two region items still gives VISIBLE.
        val newVisible = if (
          visible as Boolean && (owner.regionMapViewModel.maps.value ?: emptyList()).size > 1
        ) {
          View.VISIBLE
        } else if (
          App.mapEnabled && (
              owner.regionMapViewModel.regionItems.value ?: emptyList()
              ).size > 1
        ) {
          View.VISIBLE
        } else {
          View.GONE
        }
        owner.location.visibility = newVisible
        owner.locationDivider.visibility = newVisible
      }
      3 -> {
        val newVisible = if (visible as Boolean) View.VISIBLE else View.GONE
        owner.biometricText.visibility = newVisible
        owner.biometric.visibility = newVisible
        owner.biometricDivider.visibility = newVisible
        // With maps disabled, biometricDivider always ends up GONE: a true value hides it again,
        // and a false value also hides pinDivider.
        if (!App.mapEnabled) {
          if (owner.biometricDivider.visibility == View.VISIBLE) {
            owner.biometricDivider.visibility = View.GONE
          } else {
            owner.pinDivider.visibility = View.GONE
          }
        }
      }
      4 -> {
        val newVisible = if (visible as Boolean) View.VISIBLE else View.GONE
        owner.notifications.visibility = newVisible
        owner.notificationsDivider.visibility = newVisible
      }
      5 -> {
        val value = visible as String
        // An empty email falls back to the placeholder string resource.
        if (value.isNotEmpty()) {
          owner.emailValue.text = value
        } else {
          owner.emailValue.text = owner.getString(R.string.fragment_profile_personal_email)
        }
      }
      6 -> {
        owner.personalEdit.visibility = if (visible as Boolean) View.VISIBLE else View.GONE
      }
      7 -> {
        // true shows the parent's loading state, and false starts the parent's hide job.
        if (visible as Boolean) {
          (owner.requireParentFragment() as ProfileFragment).showLoading()
        } else {
          (owner.requireParentFragment() as ProfileFragment).launchHideJob()
        }
      }
      8 -> {
        if (visible as Boolean) {
          (owner.requireParentFragment() as ProfileFragment).openMainScreen()
        }
      }
      9 -> {
        // A null event is ignored; otherwise its exception is passed to the parent's handleError.
        val event = visible as CardActionEvent?
        if (event != null) {
          (owner.parentFragment as ProfileFragment).handleError(event.exception)
        }
      }
      10 -> {
        val value = visible as String
        if (value.isNotEmpty()) {
          owner.firstNameValue.text = value
        } else if (App.mapEnabled) {
          owner.firstNameValue.text = owner.getString(R.string.fragment_profile_personal_undefined)
        } else {
          owner.firstNameValue.text = value
        }
      }
      11 -> {
        val newVisible = if (visible as Boolean) View.VISIBLE else View.GONE
        owner.personalTitle.visibility = newVisible
        owner.firstNameTitle.visibility = newVisible
        owner.firstNameValue.visibility = newVisible
        owner.secondNameTitle.visibility = newVisible
        owner.secondNameValue.visibility = newVisible
        owner.firstNameDivider.visibility = newVisible
        owner.secondNameDivider.visibility = newVisible
      }
      12 -> {
        val value = visible as String
        if (value.isNotEmpty()) {
          owner.secondNameValue.text = value
        } else if (App.mapEnabled) {
          owner.secondNameValue.text = owner.getString(R.string.fragment_profile_personal_undefined)
        } else {
          owner.secondNameValue.text = value
        }
      }
      13 -> {
        val newVisible = if (visible as Boolean) View.VISIBLE else View.GONE
        owner.emailTitle.visibility = newVisible
        // The change control follows the value only when maps are enabled.
        owner.emailChange.visibility = if (App.mapEnabled) newVisible else View.GONE
        owner.emailValue.visibility = newVisible
        owner.contactDivider.visibility = newVisible
        owner.contactTitle.visibility = newVisible
      }
      14 -> {
        val newVisible = if (visible as Boolean) View.VISIBLE else View.GONE
        owner.cardsTitle.visibility = newVisible
        owner.paymethodsDivider.visibility = newVisible
      }
      15 -> {
        owner.favorites.visibility = if (visible as Boolean) View.VISIBLE else View.GONE
      }
      16 -> {
        owner.virtual.visibility = if (visible as Boolean) View.VISIBLE else View.GONE
      }
      17 -> {
        owner.paymethods.visibility = if (visible as Boolean) View.VISIBLE else View.GONE
      }
      else -> {
        owner.favoritesDivider.visibility = if (visible as Boolean) View.VISIBLE else View.GONE
      }
    }
  }
}
