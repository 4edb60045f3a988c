/*
 * Bottom-sheet dialog that tells the user their virtual cards can be restored, styled from
 * SecureSettings. The card background, logo, logo size and position, and text color and position
 * all come from those settings. The restore button passes clicks to ClickDispatcher2 with kind 17.
 * Each time the view is built, a flag in a preference file chosen by region group is set to mark
 * that the restore message was shown.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics2.AppState
import app.analytics2.SecureSettings
import app.compat.ActivityLauncher
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.utils.SettingsKeys

class VirtualCardRestoreMessageFragment(
    style: Int,
    mapTheme:  Int,
    enableGestures:   Boolean
) : BaseBottomSheetDialog(style, mapTheme, enableGestures) {

    companion object {
        public const val TAG: String = "VirtualCardRestoreBottomSheetMainMessageFragment"
    }

    lateinit var cardBackground: View

    lateinit var cardLogo: ImageView
    lateinit var cardText: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.bottom_dialog_virtual_card_restore_message, container, false)

        cardBackground = view.findViewById(R.id.card_background)
        cardLogo = view.findViewById(R.id.card_logo)
        cardText = view.findViewById(R.id.card_text)

        // Drawable ids are looked up by name through SecureSettings, so the images can differ
        // between configurations.
        val drawable = ActivityLauncher.getDrawable(
            requireContext()
            ,
            SecureSettings.getDrawableId(
                6,
                "img_adv_card",
                null,
                false
            )
        )

        cardBackground.background = drawable

        val logoId = SecureSettings.getDrawableId(
            6,
            "logo_virtcard_banner",
            null,
            false
        )
        cardLogo.setImageResource(logoId)

        // lp, lp1 and lp2 are the same LayoutParams object, changed in place. requestLayout()
        // below makes the new percent width and biases take effect.
        val lp = cardLogo.layoutParams as ConstraintLayout.LayoutParams
        val value1 = SecureSettings.getDimensionFloat(
            "virtualCardLogoBottomDialogWidthPercent",
            null
        )
        // matchConstraintPercentWidth is the logo's width as a fraction of its parent, and it
        // applies only when the width is set to match constraints.
        lp.matchConstraintPercentWidth = value1

        val lp1 = cardLogo.layoutParams as ConstraintLayout.LayoutParams
        val value2 = SecureSettings.getDimensionFloat(
            "virtualCardLogoBottomDialogVerticalBias",
            null
        )
        lp1.verticalBias = value2

        val lp2 = cardLogo.layoutParams as ConstraintLayout.LayoutParams
        val value3 = SecureSettings.getDimensionFloat(
            "virtualCardLogoBottomDialogHorizontalBias",
            null
        )
        lp2.horizontalBias = value3

        cardLogo.requestLayout()

        // Passing a null theme to getColor resolves the color without theme attributes.
        cardText.setTextColor(requireContext().resources.getColor(SecureSettings.getVirtualCardBannerColor(), null))

        val lp3 = cardText.layoutParams as ConstraintLayout.LayoutParams
        val value4 = SecureSettings.getDimensionFloat(
            "virtualCardTextBottomDialogVerticalBias",
            null
        )
        lp3.verticalBias = value4

        cardText.requestLayout()

        val restoreButton = view.findViewById<Button>(R.id.btn_restore_cards)

        restoreButton.setOnClickListener(ClickDispatcher2(this, 17))

        // The file name depends on the region group and AppState.groupKey, so each group keeps its
        // own flag. Mode 0 is Context.MODE_PRIVATE.
        val prefs = App.getAppContext().getSharedPreferences(
            SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.groupKey),
            0
        )

        // commit() writes synchronously on the calling thread, so the flag is on disk before the
        // view is returned.
        prefs.edit().putBoolean("virtual-card-show-restore", true).commit()

        return view

    }
}
