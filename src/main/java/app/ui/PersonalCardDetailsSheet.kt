/*
 * Shows a non-cancelable bottom sheet with a personal card's details. From top to bottom it shows
 * a logo sized from settings, an optional rounded photo decoded from Base64, the holder's name
 * assembled from three name fields, and every remaining field as a title and value pair. Later
 * sections read the visibility that earlier ones set: the name padding depends on whether the
 * photo was hidden, and the dotted separator depends on both photo and name.
 */
package app.ui

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.virtualcard.PCardInfoDetail
import app.compat.ActivityLauncher
import androidx.core.content.res.ResourcesCompat
import app.analytics2.Logger2
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.analytics2.Base64Util

class PersonalCardDetailsSheet(vid: String,
                               number: String,
                               private val cardDetail: PCardInfoDetail,
                               private val photoBase64: String?,
                               token2: Int): BaseBottomSheetDialog(token2, 1, true) {

    private val logoVisible = true

    init {
        // Back presses and taps outside do not dismiss the sheet, so it closes only when code
        // calls dismiss.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.bottom_sheet_purchase_pcard_details, container, false)
        // The inner bottom_sheet view is kept in the base class's root field, while the whole
        // inflated layout is what this method returns.
        this.root = root.findViewById(R.id.bottom_sheet)
        Logger2.log(AppUtils.logger, "PCardDetailsBottom", "start create")

        val logo = root.findViewById<ImageView>(R.id.logo)
        val fLogo = root.findViewById<View>(R.id.logo_frame)

        //put logo picture
        logo.setImageResource(SecureSettings.getDrawableId(6, "logo_persocard_details", null, false))
        val logoParams = logo.layoutParams as ConstraintLayout.LayoutParams
        // Sets the logo width as a fraction of its constraint width; requestLayout makes the new
        // parameters take effect.
        logoParams.matchConstraintPercentWidth = SecureSettings.getDimensionFloat("personalCardDetailLogoWidthPercent", null)
        logo.requestLayout()


        //show/hide logo
        if (logoVisible) {
            logo.visibility = View.VISIBLE
            fLogo.visibility = View.VISIBLE
        } else {
            logo.visibility = View.GONE
            fLogo.visibility = View.GONE
        }

        Logger2.log(AppUtils.logger, "PCardDetailsBottom", "photo start")
        //photo
        val ivPhoto = root.findViewById<ImageView>(R.id.person_photo)
        // A null photo string gives null here, and an empty decode result also hides the photo
        // view.
        val b64 = photoBase64?.let { Base64Util.decode(it) }
        if (b64 != null && b64.isNotEmpty()) {
            // decodeByteArray returns null for bytes it cannot decode, and the !! then throws.
            val decodedByte = BitmapFactory.decodeByteArray(b64, 0, b64.size)!!
            ivPhoto.setImageBitmap(AppUtils.getRoundedBitmap(decodedByte, AppUtils.dpToPx(15)))
        } else {
            ivPhoto.visibility = View.GONE
        }

        Logger2.log(AppUtils.logger, "PCardDetailsBottom", "name start")
        //name
        val tvName = root.findViewById<TextView>(R.id.person_name)
        // find takes the first field with the label, and orEmpty turns a missing field or value
        // into an empty string.
        val firstName = cardDetail.fields.find { it.label == "name_first" }?.value.orEmpty()
        val midName = cardDetail.fields.find { it.label == "name_middle" }?.value.orEmpty()
        val lastName = cardDetail.fields.find { it.label == "name_last" }?.value.orEmpty()
        if (firstName.isEmpty() && midName.isEmpty() && lastName.isEmpty()) {
            tvName.visibility = View.GONE
        } else {
            // With all three parts set, last "L", first "F" and middle "M" give "L F\nM".
            // Otherwise the present parts are joined by spaces, e.g. last "L" and middle "M" give
            // "L M", and first "F" alone gives "F " with a trailing space.
            if (firstName.isNotEmpty() && midName.isNotEmpty() && lastName.isNotEmpty()) {
                tvName.text = "$lastName $firstName\n$midName"
            } else {
                val t1 = lastName + if (lastName.isNotEmpty()) { " " } else { "" }
                val t2 = firstName + if (firstName.isNotEmpty()) { " " } else { "" }
                val t3 = midName
                tvName.text =  "$t1$t2$t3"
            }
            // Without a photo above it, the name gets top padding so it does not touch the sheet's
            // top.
            if (ivPhoto.visibility == View.GONE) {
                tvName.setPadding(0, AppUtils.dpToPx(15), 0, 0)
            }
        }

        //Dotted line
        val dotLine = root.findViewById<View>(R.id.line)
        //fields
        val llContainer = root.findViewById<LinearLayout>(R.id.features)

        // Hides the separator when nothing sits above it; if the field list is also empty, the
        // branch below then sets it to INVISIBLE, so it still takes up space.
        if (ivPhoto.visibility == View.GONE && tvName.visibility == View.GONE) {
            dotLine.visibility = View.GONE
        }

        Logger2.log(AppUtils.logger, "PCardDetailsBottom", "fields start")
        // Drops the photo and name entries already shown above, keeping the remaining fields in
        // their original order.
        val showFields = cardDetail.fields.filterNot {
            "photo" == it.label || "name_first" == it.label || "name_middle" == it.label || "name_last" == it.label
        }
        if (showFields.isEmpty()) {
            dotLine.visibility = View.INVISIBLE
            llContainer.visibility = View.GONE
        } else {
            // Each field adds a title and a value, plus a dotted line except after the last one;
            // three fields give eight child views.
            showFields.forEachIndexed { index, field ->
                Logger2.log(AppUtils.logger, "PCardDetailsBottom", "field: $field")
                val tvTitle = TextView(activity)
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fontSize9))
                tvTitle.setTextColor(Color.parseColor("#AAAAAA"))
                tvTitle.typeface = ResourcesCompat.getFont(App.getAppContext(), R.font.roboto_regular)
                tvTitle.text = field.name

                val tvValue = TextView(activity)
                tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fontSize7))
                tvValue.setTextColor(ActivityLauncher.getColor(App.getAppContext(),
                    R.color.textColorPrimaryActual))
                tvValue.typeface = ResourcesCompat.getFont(App.getAppContext(), R.font.roboto_medium)
                tvValue.text = field.value
                // The last value gets 10 dp of bottom padding in place of a following separator.
                if (index == showFields.lastIndex) {
                    tvValue.setPadding(0, 0, 0, AppUtils.dpToPx(10))
                }

                val viewLine = View(activity)
                viewLine.background = ActivityLauncher.getDrawable(App.getAppContext(),
                    R.drawable.line_dotted)
                // A 1 dp tall line with 10 dp above and below separates consecutive fields.
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(1))
                params.topMargin = AppUtils.dpToPx(10)
                params.bottomMargin = AppUtils.dpToPx(10)
                viewLine.layoutParams = params

                llContainer.addView(tvTitle)
                llContainer.addView(tvValue)
                if (index != showFields.lastIndex) {
                    llContainer.addView(viewLine)
                }
            }
        }
        Logger2.log(AppUtils.logger, "PCardDetailsBottom", "fields end")
        return root
    }


}
