/*
 * Routes checkbox and chip check changes to one of several screens, chosen by the integer id given
 * at construction. Each branch casts owner to the type that its id expects, so a mismatched pair
 * fails with a ClassCastException when the box is toggled. Id 0 recolours the remember box and id
 * 1 hides an offer error. Id 2 stores the pay-priority choice and may ask for overlay permission,
 * and any other id forwards the event to a Chip.
 */
package app.ui

import android.content.res.ColorStateList
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import com.google.android.material.chip.Chip
import ru.cyvezo.transport.R

class CheckedChangeListener(
    owner: Any?,
    private val id: Int
) : CompoundButton.OnCheckedChangeListener {
    private val owner: Any? = owner

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (id) {
            0 -> {
                val mPurchaseFragment = owner as PurchaseFragment
                try {
                    // Checked tints the box blue and unchecked uses the disabled text colour. Any
                    // exception, such as requireActivity on a detached fragment, is swallowed and
                    // leaves the tint unchanged.
                    mPurchaseFragment.rememberCheckBox.buttonTintList = ColorStateList.valueOf(
                        if (isChecked) {
                            ContextCompat.getColor(
                                mPurchaseFragment.requireActivity(),
                                R.color.blue
                            )
                        } else {
                            ContextCompat.getColor(
                                mPurchaseFragment.requireActivity(),
                                R.color.disabled_text_color
                            )
                        }
                    )
                } catch (ignored: java.lang.Exception) {
                }
            }
            1 -> {
                // Only checking hides the error; unchecking leaves its visibility as it is.
                if (isChecked) {
                    val signupEmailFragment = owner as SignupEmailFragment
                    signupEmailFragment.offerError.visibility = View.INVISIBLE
                }
            }
            2 -> {
                // The choice is saved on every toggle before any device check, so it is stored
                // even when the permission dialog below is shown.
                SecureSettings.setVirtualCardPriorityPay(isChecked)
                if (isChecked) {
                    val manufacturer = AppUtils.getManufacturer().lowercase()
                    val isXiaomi =
                        manufacturer.contains("xiaomi")
                    if (isXiaomi) {
                        val fragment = owner as PayPriorityFragment
                        // Starts as true so that if the overlay check throws, no permission dialog
                        // is shown.
                        var hasPermission = true
                        try {
                            hasPermission = Settings.canDrawOverlays(fragment.requireContext())
                        } catch (ignored: java.lang.Exception) {
                        }
                        if (!hasPermission) {
                            fragment.showOverlayPermissionDialog()
                        }
                    }
                }
            }
            else -> {
                // Calls Chip's declared method named lambda$new$0 by reflection, passing the same
                // button and state; owner must be a Chip here.
                Chip::class.java.getDeclaredMethod("lambda\$new\$0", CompoundButton::class.java, Boolean::class.javaPrimitiveType).apply { isAccessible = true }.invoke(owner as Chip, buttonView, isChecked)
            }
        }
    }
}
