/*
 * Builds a bottom sheet that cannot be cancelled, for adding or editing a favorite card.
 * onCreateView inflates the layout, limits the length of the number field, fills in and may lock
 * the number, fills in the name, draws eight colored swatches and preselects a color. Input
 * handling goes to watcher, click and editor-action objects, each given this fragment and an
 * integer code so they can reach its views and helper members. All view fields are assigned in
 * onCreateView, so they are usable only after it has run.
 */
package app.ui

import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.common.SimpleClickListener

import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem

/**
 * cards are the saved cards, used both to choose a free color and for the duplicate check in
 * hasCardNumber. isNew switches the sheet between save mode and update/remove mode.
 */
class CardDetailsDialogFragment(val cards: List<FavoriteCardItem>, val maxLengths: List<Int>?, val cardNumber: String?,
    val cardName: String?, val colorId: Int?, val isNew: Boolean, maxHeight: Int) : BaseBottomSheetDialog(maxHeight, 0, true) {

    /**
     * Current color number. It starts at 1 and onCreateView replaces it with the preset or
     * randomly chosen color.
     */
    var selectedColor = 1

    init {
        // Back presses and taps outside the sheet do not dismiss it, so it closes only through the
        // code that handles its buttons.
        isCancelable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, or the theme overlay would
        // not apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogThemeOverlay)
    }

    /**
     * The eight swatch images and, below them, the eight selection markers are paired by position.
     * Option N and marker N both stand for color number N.
     */
    lateinit var colorOption1: ImageView
    lateinit var colorOption2: ImageView
    lateinit var colorOption3: ImageView
    lateinit var colorOption4: ImageView
    lateinit var colorOption5: ImageView
    lateinit var colorOption6: ImageView
    lateinit var colorOption7: ImageView
    lateinit var colorOption8: ImageView

    lateinit var selectColorMarker1: ImageView
    lateinit var selectColorMarker2: ImageView
    lateinit var selectColorMarker3: ImageView
    lateinit var selectColorMarker4: ImageView
    lateinit var selectColorMarker5: ImageView
    lateinit var selectColorMarker6: ImageView
    lateinit var selectColorMarker7: ImageView
    lateinit var selectColorMarker8: ImageView
    lateinit var buttonSave: Button
    lateinit var buttonRemove: Button

    lateinit var cardNumberEditText: TextInputEditText
    lateinit var cardNumberInputLayout: TextInputLayout
    lateinit var cardNameEditText: TextInputEditText
    lateinit var numberShield: View

    lateinit var focusContainer: LinearLayout
    lateinit var itemHandler: Handler
    lateinit var controller: MultiActionCallback

    /**
     * Each lateinit view is assigned here. Touching one before this method runs throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.card_details_sheet_layout, container, false).also {
            focusContainer = it.findViewById(R.id.focusContainer)
            numberShield = it.findViewById(R.id.number_shield)
        }

        val containerView = view.findViewById<View>(R.id.input_elements_container)
        val layoutParams = containerView.layoutParams as ConstraintLayout.LayoutParams
        val textInputLayoutHolder = view.findViewById<View>(R.id.textInputLayoutHolder).also {
            addTextInputHolder(it)
        }

        cardNumberInputLayout = view.findViewById(R.id.cardNumberLayout)
        cardNumberEditText = view.findViewById(R.id.cardNumberNumericKeyboardEditText)

        val cardNamePart = view.findViewById<TextInputLayout>(R.id.cardNameLayout)
        cardNameEditText = view.findViewById(R.id.cardNameEditText)

        // The length filter is added only when a list of allowed lengths is supplied.
        if (!maxLengths.isNullOrEmpty()) {
            val first = FeatureFlags.getCardNumber().maxOrNull()
            // When the largest value from the feature flags is above 12, it is used directly as
            // the character limit.
            val filter = if (first != null && first > 12) {
                val second = first
                InputFilter.LengthFilter(second)
            } else {
                // Otherwise the limit combines the longest allowed length with that flag value.
                // For example, longest 9 and flag value 10 give ceil(9 / 3) + 10 - 1 = 12
                // characters.
                val firstValue = first!!.toDouble()
                val longest = maxLengths.maxOrNull()!!
                // room for one separator per group of three digits
                val count = Math.ceil(longest.toDouble() / 3) + firstValue - 1
                InputFilter.LengthFilter(count.toInt())
            }
            // The new filter is appended rather than replacing the list, so filters set in the
            // layout stay in effect.
            cardNumberEditText.filters = cardNumberEditText.filters + filter
        }

        if (!cardNumber.isNullOrEmpty()) {
            // An existing number is shown in abbreviated form, not as the full number.
            cardNumberEditText.setText(SecureSettings.abbreviateText(cardNumber, false))
        }

        // The size is captured before any watcher runs, so WatcherCard2 receives the field's
        // original text size.
        val textSize = cardNumberEditText.textSize

        // Text watchers are called in the order they were added. This watcher therefore sees each
        // change before the two WatcherCard instances (codes 1, then 0).
        cardNumberEditText.addTextChangedListener(WatcherCard2(this, textSize, 1))
        cardNumberEditText.addTextChangedListener(WatcherCard(this, 1))
        cardNumberEditText.addTextChangedListener(WatcherCard(this, 0))

        buttonSave = view.findViewById(R.id.button_code_accept)
        buttonSave.setOnClickListener(FavoriteSheetClickListener(this, 0))

        buttonRemove = view.findViewById(R.id.button_bonus_action_remove)
        buttonRemove.setOnClickListener(FavoriteSheetClickListener(this, 4))

        // New cards get a Save label and no remove button. Existing cards get an Update label and
        // a visible remove button.
        if (isNew) {
            buttonRemove.visibility = View.GONE
            buttonSave.text = getString(R.string.label_button_save)
        } else {
            buttonRemove.visibility = View.VISIBLE
            buttonSave.text = getString(R.string.label_button_update)
        }

        // A number that was supplied cannot be edited: the field and its layout stop taking focus
        // and clicks. The shield view is shown over them and receives the taps instead.
        if (!cardNumber.isNullOrEmpty()) {
            cardNumberEditText.isFocusable = false
            cardNumberEditText.isSelected = false
            cardNumberEditText.isClickable = false
            cardNumberInputLayout.isClickable = false
            cardNumberInputLayout.isSelected = false
            cardNumberInputLayout.isFocusable = false
            numberShield.visibility = View.VISIBLE
            numberShield.setOnClickListener(SimpleClickListener(2))
        }

        if (!cardName.isNullOrEmpty()) {
            cardNameEditText.setText(cardName)
        }
        // Code 3 identifies the keyboard action from the name field.
        cardNameEditText.setOnEditorActionListener(SheetEditorActionListener(this, 3))

        colorOption1 = view.findViewById(R.id.colorOption1)
        colorOption2 = view.findViewById(R.id.colorOption2)
        colorOption3 = view.findViewById(R.id.colorOption3)
        colorOption4 = view.findViewById(R.id.colorOption4)
        colorOption5 = view.findViewById(R.id.colorOption5)
        colorOption6 = view.findViewById(R.id.colorOption6)
        colorOption7 = view.findViewById(R.id.colorOption7)
        colorOption8 = view.findViewById(R.id.colorOption8)

        // Each swatch draws the color for its own number, 1 through 8.
        colorOption1.setImageDrawable(AppUtils.colorValueScale(1))
        colorOption2.setImageDrawable(AppUtils.colorValueScale(2))
        colorOption3.setImageDrawable(AppUtils.colorValueScale(3))
        colorOption4.setImageDrawable(AppUtils.colorValueScale(4))
        colorOption5.setImageDrawable(AppUtils.colorValueScale(5))
        colorOption6.setImageDrawable(AppUtils.colorValueScale(6))
        colorOption7.setImageDrawable(AppUtils.colorValueScale(7))
        colorOption8.setImageDrawable(AppUtils.colorValueScale(8))

        selectColorMarker1 = view.findViewById(R.id.selectColorMarker1)
        selectColorMarker2 = view.findViewById(R.id.selectColorMarker2)
        selectColorMarker3 = view.findViewById(R.id.selectColorMarker3)
        selectColorMarker4 = view.findViewById(R.id.selectColorMarker4)
        selectColorMarker5 = view.findViewById(R.id.selectColorMarker5)
        selectColorMarker6 = view.findViewById(R.id.selectColorMarker6)
        selectColorMarker7 = view.findViewById(R.id.selectColorMarker7)
        selectColorMarker8 = view.findViewById(R.id.selectColorMarker8)

        // The action codes are not in swatch order: swatches 1 to 5 use codes 5 to 9, and swatches
        // 6 to 8 use codes 1 to 3. Code 0 belongs to Save and code 4 to Remove.
        colorOption1.setOnClickListener(FavoriteSheetClickListener(this, 5))
        colorOption2.setOnClickListener(FavoriteSheetClickListener(this, 6))
        colorOption3.setOnClickListener(FavoriteSheetClickListener(this, 7))
        colorOption4.setOnClickListener(FavoriteSheetClickListener(this, 8))
        colorOption5.setOnClickListener(FavoriteSheetClickListener(this, 9))
        colorOption6.setOnClickListener(FavoriteSheetClickListener(this, 1))
        colorOption7.setOnClickListener(FavoriteSheetClickListener(this, 2))
        colorOption8.setOnClickListener(FavoriteSheetClickListener(this, 3))

        // Collects the colors already taken by saved cards, recording a missing color as 0.
        val used = mutableListOf<Int>()
        for (card in cards) {
            if (!used.contains(card.color)) {
                val index = card.color
                used.add(index ?: 0)
            }
        }

        // without a preset color pick a random one not yet used by another card
        val color = colorId ?: run {
            val range = 1..8
            val i = range.iterator()
            val filtered = mutableListOf<Int>()
            while (i.hasNext()) {
                val value = i.next()
                // Colors already in use are skipped while fewer than 8 entries are recorded, so
                // the list is never empty. For example, used [2, 5] leaves [1, 3, 4, 6, 7, 8].
                // Once 8 entries exist, all eight colors are candidates again.
                if (used.size < 8 && used.contains(value)) {
                    continue
                } else {
                    filtered.add(value)
                }
            }
            filtered.random()
        }
        // The field and the markers are set from the same value, so they agree from the start.
        selectedColor = color
        highlightSelectedColor(color)
        // Focus moves to a plain container, so neither text field starts out focused.
        focusContainer.requestFocus()
        
        return view
    }

    /**
     * True when at least one saved card's number equals the given one exactly. The comparison is
     * on the text as passed in, with no formatting removed.
     */
    fun hasCardNumber(number: String?): Boolean {
        return cards.any { it.number == number }
    }

    /**
     * All markers are hidden first, so at most one is visible. Any option outside 1..8, such as 0
     * or 9, highlights marker 1.
     */
    fun highlightSelectedColor(option: Int) {
        selectColorMarker1.visibility = View.INVISIBLE
        selectColorMarker2.visibility = View.INVISIBLE
        selectColorMarker3.visibility = View.INVISIBLE
        selectColorMarker4.visibility = View.INVISIBLE
        selectColorMarker5.visibility = View.INVISIBLE
        selectColorMarker6.visibility = View.INVISIBLE
        selectColorMarker7.visibility = View.INVISIBLE
        selectColorMarker8.visibility = View.INVISIBLE

        when (option) {
            1 -> selectColorMarker1.visibility = View.VISIBLE
            2 -> selectColorMarker2.visibility = View.VISIBLE
            3 -> selectColorMarker3.visibility = View.VISIBLE
            4 -> selectColorMarker4.visibility = View.VISIBLE
            5 -> selectColorMarker5.visibility = View.VISIBLE
            6 -> selectColorMarker6.visibility = View.VISIBLE
            7 -> selectColorMarker7.visibility = View.VISIBLE
            8 -> selectColorMarker8.visibility = View.VISIBLE
            else -> selectColorMarker1.visibility = View.VISIBLE
        }
    }

    /** The allowed card number lengths, shown in the length error. */
    val lengthsSet: List<Int>? get() = maxLengths

    /** A number (whitespace already removed) with anything but digits is invalid. */
    fun isInvalidCardNumber(number: String): Boolean = !number.all { it.isDigit() }

    /** Receives the card to add or update once the number is accepted. */
    var cardAddCallback: ((FavoriteCardItem) -> Unit)? = null

    /** Shows the number error under the field. */
    fun invalidNumber() = UiUpdateRunnable(0, this, true).run()

    /** Clears the number error. */
    fun validNumber() = UiUpdateRunnable(0, this, false).run()

    /**
     * Tag string, available for identifying this sheet when it is shown.
     */
    companion object {
        const val TAG = "FavoriteBottomSheetDialogFragment"
    }

}
