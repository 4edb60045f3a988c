/*
 * Shows a bottom sheet in which a virtual card's name and one of eight colors can be edited, while
 * the card number is shown abbreviated and cannot be edited. onCreateView fills the views from the
 * values given to the main constructor. It also attaches click, editor-action and text-watcher
 * helpers, each of which gets this fragment and a numeric code. The eight swatches and their eight
 * selection marks are kept in step by selectColor, so that at most one mark is visible. The delete
 * button is always hidden.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.main.ActivityClickListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.cyvezo.transport.R
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

class VirtualCardBottomSheetFragment: BaseBottomSheetDialog {
    /**
     * Card id, number and visual info are fixed at construction; the no-argument constructor gives
     * an empty id and number.
     */
    val cardId: String
    val cardNumber: String
    val visualInfo: VirtualCardVisualInfo
    /**
     * When true, onCreateView hides the number hint text and its icon.
     */
    val hideSensitive: Boolean

    /**
     * Takes the initial focus at the end of onCreateView instead of one of the text fields.
     */
    lateinit var focus: LinearLayout

    lateinit var cardNumberInputLayout: TextInputLayout
    lateinit var cardNumberEditText: TextInputEditText
    lateinit var cardNameEditText: TextInputEditText
    lateinit var buttonSave: Button
    lateinit var buttonDelete: Button

    /**
     * Swatches 1 to 8, each filled with SecureSettings.getColorDrawable of its own number.
     */
    lateinit var color001: ImageView
    lateinit var color002: ImageView
    lateinit var color003: ImageView
    lateinit var color004: ImageView
    lateinit var color005: ImageView
    lateinit var color006: ImageView
    lateinit var color007: ImageView
    lateinit var color008: ImageView

    /**
     * Selection marks paired with the swatches by number; selectColor shows one of them and hides
     * the rest.
     */
    lateinit var selectColor001: ImageView
    lateinit var selectColor002: ImageView
    lateinit var selectColor003: ImageView
    lateinit var selectColor004: ImageView
    lateinit var selectColor005: ImageView
    lateinit var selectColor006: ImageView
    lateinit var selectColor007: ImageView
    lateinit var selectColor008: ImageView

    /**
     * Set from visualInfo.color in onCreateView before the marks are drawn; a value outside 1 to 8
     * is kept as is, although selectColor then shows mark 1.
     */
    var selectedColor = 1

    /**
     * Made visible and given its own click listener, while the number field and its layout are
     * made non-focusable and non-clickable.
     */
    lateinit var numberShield: View

    /**
     * Nothing in this class assigns or reads these two, so they stay null unless set from outside.
     */
    var presenter: MultiActionCallback? = null
    var navigator: PaymethodActionLambda? = null

    /**
     * The base dialog is built with style, 2 and true, and expandOnShow is cleared right after the
     * base constructor runs.
     */
    constructor(
        vid: String,
        number: String,
        visualInfo: VirtualCardVisualInfo,
        hideSensitive: Boolean,
        style: Int
    ) : super(style, 2, true) {
        this.expandOnShow = false
        this.cardId = vid
        this.cardNumber = number
        this.visualInfo = visualInfo
        this.hideSensitive = hideSensitive
    }

    /** The fragment manager recreates fragments (rotation, process restore) through this one. */
    constructor() : this("", "", VirtualCardVisualInfo("", 0), false, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is the normal dialog style, so only the theme changes; this has to happen before
        // the dialog is built, and that happens after onCreate.
        setStyle(0, R.style.AppTheme_BottomSheethDialogTheme)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base view is not used; this method inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.virtual_card_bottom_sheet_dialog_fragment, container, false)

        focus = view.findViewById(R.id.contentLayout)

        numberShield = view.findViewById(R.id.numberShield)

        // контейнеры под контент фрагмента
        val holderView = view.findViewById<View>(R.id.content_region)
        val regionLayoutParams = holderView.layoutParams as ConstraintLayout.LayoutParams

        //Пример использования стандартного рисователя ручки фрагмента
        val dragHandle = view.findViewById<View>(R.id.drag_handle)
        setDragHandle(dragHandle)

        this.cardNumberInputLayout = view.findViewById(R.id.cardNumberInputLayout)
        this.cardNumberEditText = view.findViewById(R.id.cardNumberEditText)
        val cardNameInputLayout = view.findViewById<TextInputLayout>(R.id.cardNameInputLayout)
        this.cardNameEditText = view.findViewById(R.id.cardNameEditText)

        val cn = this.cardNumber
        if (cn.isNotEmpty()) {
            // The number is shown through AppUtils.abbreviateText with false rather than in full;
            // an empty number leaves the field blank.
            this.cardNumberEditText.setText(AppUtils.abbreviateText(cn, false))
        }
        // Both watchers are added after the setText above, so the prefilled number does not reach
        // them; both then run, in the order they were added, on each later text change.
        this.cardNumberEditText.addTextChangedListener(CardNumberTextWatcher2(
            this,
            this.cardNumberEditText.textSize,
            2
        ))
        this.cardNumberEditText.addTextChangedListener(FormTextWatcher2(this, 1))

        this.buttonSave = view.findViewById(R.id.saveButton)
        // Button codes: 0 for save and 4 for delete. What each code does is decided inside
        // ClickActionListener.
        this.buttonSave.setOnClickListener(ClickActionListener(this, 0))
        this.buttonDelete = view.findViewById(R.id.deleteButton)
        this.buttonDelete.setOnClickListener(ClickActionListener(this, 4))
        this.buttonDelete.visibility = View.GONE

        this.buttonSave.text = getString(R.string.save)
        // Focus, selection and clicks are turned off on both the field and its layout, so the user
        // cannot edit the number.
        this.cardNumberEditText.isFocusable = false
        this.cardNumberEditText.isSelected = false
        this.cardNumberEditText.isClickable = false
        this.cardNumberInputLayout.isClickable = false
        this.cardNumberInputLayout.isSelected = false
        this.cardNumberInputLayout.isFocusable = false

        this.numberShield.visibility = View.VISIBLE
        // ActivityClickListener gets only code 2 and no reference to this fragment.
        this.numberShield.setOnClickListener(ActivityClickListener(2))

        val cardName = this.visualInfo.name
        // A null or empty name leaves the name field as the layout defines it.
        if (!cardName.isNullOrEmpty()) {
            this.cardNameEditText.setText(this.visualInfo.name)
        }

        // Code 7 belongs to FragmentEditorActionListener's own codes and is separate from the
        // ClickActionListener codes.
        this.cardNameEditText.setOnEditorActionListener(FragmentEditorActionListener(this, 7))

        this.color001 = view.findViewById(R.id.color1View)
        this.color002 = view.findViewById(R.id.color2View)
        this.color003 = view.findViewById(R.id.color3View)
        this.color004 = view.findViewById(R.id.color4View)
        this.color005 = view.findViewById(R.id.color5View)
        this.color006 = view.findViewById(R.id.color6View)
        this.color007 = view.findViewById(R.id.color7View)
        this.color008 = view.findViewById(R.id.color8View)

        this.color001.setImageDrawable(SecureSettings.getColorDrawable(1))
        this.color002.setImageDrawable(SecureSettings.getColorDrawable(2))
        this.color003.setImageDrawable(SecureSettings.getColorDrawable(3))
        this.color004.setImageDrawable(SecureSettings.getColorDrawable(4))
        this.color005.setImageDrawable(SecureSettings.getColorDrawable(5))
        this.color006.setImageDrawable(SecureSettings.getColorDrawable(6))
        this.color007.setImageDrawable(SecureSettings.getColorDrawable(7))
        this.color008.setImageDrawable(SecureSettings.getColorDrawable(8))

        this.selectColor001 = view.findViewById(R.id.selectionMark1)
        this.selectColor002 = view.findViewById(R.id.selectionMark2)
        this.selectColor003 = view.findViewById(R.id.selectionMark3)
        this.selectColor004 = view.findViewById(R.id.selectionMark4)
        this.selectColor005 = view.findViewById(R.id.selectionMark5)
        this.selectColor006 = view.findViewById(R.id.selectionMark6)
        this.selectColor007 = view.findViewById(R.id.selectionMark7)
        this.selectColor008 = view.findViewById(R.id.selectionMark8)

        // These codes are not the color numbers: swatch n gets n + 4 for n up to 5 and n − 5 for 6
        // to 8. For example, swatch 3 gets code 7 and swatch 6 gets code 1.
        this.color001.setOnClickListener(ClickActionListener(this, 5))
        this.color002.setOnClickListener(ClickActionListener(this, 6))
        this.color003.setOnClickListener(ClickActionListener(this, 7))
        this.color004.setOnClickListener(ClickActionListener(this, 8))
        this.color005.setOnClickListener(ClickActionListener(this, 9))
        this.color006.setOnClickListener(ClickActionListener(this, 1))
        this.color007.setOnClickListener(ClickActionListener(this, 2))
        this.color008.setOnClickListener(ClickActionListener(this, 3))

        // The mark for the stored color is drawn here, before the sheet appears.
        this.selectedColor = this.visualInfo.color
        this.selectColor(this.selectedColor)

        // Блок отображения номера карты
        if(this.hideSensitive){
            // The cast to TextView throws if that id is not a TextView; the icon stays a plain
            // View because only its visibility is set.
            val numberHintText = view.findViewById<View>(R.id.numberHintText) as TextView
            val numberHintIcon = view.findViewById<View>(R.id.numberHintIcon)
            numberHintText.visibility = View.GONE
            numberHintIcon.visibility = View.GONE
        }

        // безшумный авто-фокус
        this.focus.requestFocus()

        return view
    }

    /**
     * Hides all eight marks first, so a new pick never leaves two visible, and then shows the mark
     * for the argument; values outside 1 to 8 fall back to mark 1. The parameter shadows the
     * selectedColor field, which this method never writes. It needs onCreateView to have run,
     * because the marks are lateinit.
     */
    fun selectColor(selectedColor: Int) {
        this.selectColor001.visibility = View.INVISIBLE
        this.selectColor002.visibility = View.INVISIBLE
        this.selectColor003.visibility = View.INVISIBLE
        this.selectColor004.visibility = View.INVISIBLE
        this.selectColor005.visibility = View.INVISIBLE
        this.selectColor006.visibility = View.INVISIBLE
        this.selectColor007.visibility = View.INVISIBLE
        this.selectColor008.visibility = View.INVISIBLE
        when (selectedColor) {
            1 -> {
                this.selectColor001.visibility = View.VISIBLE
            }
            2 -> {
                this.selectColor002.visibility = View.VISIBLE
            }
            3 -> {
                this.selectColor003.visibility = View.VISIBLE
            }
            4 -> {
                this.selectColor004.visibility = View.VISIBLE
            }
            5 -> {
                this.selectColor005.visibility = View.VISIBLE
            }
            6 -> {
                this.selectColor006.visibility = View.VISIBLE
            }
            7 -> {
                this.selectColor007.visibility = View.VISIBLE
            }
            8 -> {
                this.selectColor008.visibility = View.VISIBLE
            }
            else -> {
                this.selectColor001.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        const val TAG = "VirtualCardBottomSheetDialogFragment"
    }
}
