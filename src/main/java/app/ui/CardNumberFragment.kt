/*
 * Runs the card-number entry screen. It inflates the layout, sizes and places the card logos from
 * SecureSettings, limits the input length from FeatureFlags, and wires up text, editor-action and
 * click listeners. The screen keeps its own CardNumberFragmentViewModel and shares three view
 * models that are scoped to the activity. Each LiveData is watched by a SharedCardInfoObserver,
 * which is given this fragment and a different number for each source, so the views follow changes
 * in the models. The views sit in lateinit fields that are only set in onCreateView, and the
 * listener and observer objects all receive this fragment itself. Pressing home hides the
 * keyboard, and fetchCards runs updateCardNumberError in the fragment's lifecycle scope.
 */
package app.ui

import ru.cyvezo.transport.R
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.fragment.CardNumberFragmentViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import kotlin.math.ceil

class CardNumberFragment : BaseFragment2() {

    /**
     * Assigned in onCreateView from the inflated layout; reading any of these lateinit views
     * before then throws UninitializedPropertyAccessException.
     */
    lateinit var root: View
    lateinit var scrollView: ScrollView
    lateinit var cardFooter: View
    lateinit var infoContainer: LinearLayout
    lateinit var buttonBalance: Button
    lateinit var cardLogoAdditional: ImageView
    lateinit var cardNumberLayout: TextInputLayout
    /** The card-number field's layout, by the name its error helpers use. */
    val cardNumberInputLayout: TextInputLayout get() = cardNumberLayout
    /** The balance block that is shown for a complete number. */
    val buttonBalanceFrame: LinearLayout get() = balanceContainer
    /** The rows of the user's favourite cards, rebuilt by SharedCardInfoObserver. */
    val favoriteList: LinearLayout get() = requireView().findViewById(R.id.fragment_card_number_favorite_list)
    /** Shown while the favourite cards load. */
    val loadIndicator: View get() = requireView().findViewById(R.id.fragment_card_number_favorite_progress)
    lateinit var cardNumberEditText: TextInputEditText
    lateinit var cardNumberDescription: TextView
    lateinit var imageAction: ImageView
    lateinit var imageBalance: ImageView
    lateinit var balanceContainer: LinearLayout
    lateinit var cardLogo: ImageView
    lateinit var pagerAdapter: CardSheetLauncher
    lateinit var cardBody: CardView
    /**
     * Scoped to this fragment, whereas the next three models are scoped to the activity and shared
     * with any other fragment of the same activity that requests them.
     */
    val cardNumberModel by viewModels<CardNumberFragmentViewModel>()
    val sharedModel by activityViewModels<SharedCardInfoViewModel>()
    val favoritesModel by activityViewModels<FavoriteCardsViewModel>()
    val virtualModel by activityViewModels<VirtualCardViewModel>()

    var extraItems: List<FavoriteCardItem> = emptyList()

    var pendingFlag: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs on each attach, before any view exists, so the shared favourites model starts with
        // setFavoritesOnly(false) whatever an earlier screen set.
        favoritesModel.setFavoritesOnly(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base result is discarded; the layout inflated below is what this fragment returns.
        super.onCreateView(inflater, container, savedInstanceState)

        // Reset each time the view is created, so a true value left in the shared model does not
        // carry over to the new view.
        virtualModel.hasBackgroundWarning = false

        // The host activity must be a NewMainActivity, or this cast throws; the launcher works
        // with this fragment's childFragmentManager and the activity's container id.
        pagerAdapter = CardSheetLauncher(
            childFragmentManager,
            (activity as NewMainActivity).getContainerId(),
            favoritesModel,
            requireContext()
        )

        val view = inflater.inflate(R.layout.fragment_card_number, container, false)

        cardBody = view.findViewById(R.id.fragment_card_number_card_view)
        cardLogo = view.findViewById(R.id.logo)
        // The image, percent width and start and top margins all come from SecureSettings;
        // requestLayout makes the edited layout params take effect.
        cardLogo.setImageResource(SecureSettings.getDrawableId(6, "logo_card", null, false))
        (cardLogo.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth =
            SecureSettings.getDimensionFloat("cardNumberLogoWidthPercent", null)
        (cardLogo.layoutParams as ConstraintLayout.LayoutParams).setMarginStart(
            SecureSettings.getDimensionPixelSizeByName("cardLogoMarginStart")
        )
        (cardLogo.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            SecureSettings.getDimensionPixelSizeByName("cardLogoMarginTop")
        cardLogo.requestLayout()

        cardLogoAdditional = view.findViewById(R.id.logo_additional)
        // The second logo is optional: if its drawable or any dimension lookup throws, it is
        // hidden, even though its visibility was already set just before the layout lookups.
        try {
            cardLogoAdditional.setImageResource(SecureSettings.getDrawableId(2, "logo_card_2", null, true))
            cardLogoAdditional.visibility = View.VISIBLE
            (cardLogoAdditional.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth =
                SecureSettings.getDimensionFloat("cardNumberLogoWidthPercent", null)
            (cardLogoAdditional.layoutParams as ConstraintLayout.LayoutParams).setMarginStart(
                SecureSettings.getDimensionPixelSizeByName("cardLogoMarginStart")
            )
            (cardLogoAdditional.layoutParams as ConstraintLayout.LayoutParams).topMargin =
                SecureSettings.getDimensionPixelSizeByName("cardLogoMarginTop")
            cardLogoAdditional.requestLayout()
        } catch (e: Exception) {
            cardLogoAdditional.visibility = View.GONE
        }

        scrollView = view.findViewById(R.id.fragmentcardnumber_scrollview)
        cardFooter = view.findViewById(R.id.fragment_card_number_footer)
        cardNumberLayout = view.findViewById(R.id.fragment_card_number_edit_text_layout)
        cardNumberEditText = view.findViewById(R.id.fragment_card_number_edit_text)
        cardNumberDescription = view.findViewById(R.id.fragment_card_number_description)

        // Without card mode 3, the description keeps whatever text and visibility the layout gives
        // it.
        if (FeatureFlags.isCardMode3Supported) {
            cardNumberDescription.text = getString(R.string.fragment_card_number_description_1)
            cardNumberDescription.visibility = View.VISIBLE
        }

        // Read before any listener is attached, so the text watcher receives the size the layout
        // started with.
        val editTextOriginalSize = cardNumberEditText.textSize

        imageAction = view.findViewById(R.id.fragment_card_number_action_photo)
        imageBalance = view.findViewById(R.id.fragment_card_number_balance_icon)
        balanceContainer = view.findViewById(R.id.fragment_card_number_balance)
        infoContainer = view.findViewById(R.id.fragment_card_number_info)
        buttonBalance = view.findViewById(R.id.fragment_card_number_type_info_button)
        root = view.findViewById(R.id.fragment_card_number_root)

        // Attached to the root's view tree observer, so it is called on every global layout pass
        // of this screen.
        root.viewTreeObserver.addOnGlobalLayoutListener(LayoutChangeListener2(this, 0))

        // makes sure the view model exists before the length filter and observers are set up
        cardNumberModel
        // There is no length limit when FeatureFlags.cardNumber is empty. Otherwise the largest
        // value is used, raised to 19 when card mode 3 is supported. Above 12, that value is the
        // limit; otherwise ceil(max/3) - 1 more characters are allowed. maxOrNull returns that
        // same largest value here and cannot be null after the emptiness check. Examples: 16 gives
        // 16; 12 gives 12 + 4 - 1 = 15; 10 gives 10 + 4 - 1 = 13.
        val maxLength = if (!FeatureFlags.cardNumber.isNotEmpty()) null else {
            var max = FeatureFlags.cardNumber.max()
            if (FeatureFlags.isCardMode3Supported && max < 19) {
                max = 19
            }
            if (max > 12) {
                InputFilter.LengthFilter(max.toInt())
            } else {
                val longest = FeatureFlags.cardNumber.maxOrNull()
                InputFilter.LengthFilter((max + ceil((longest!!.toDouble() / 3)) - 1).toInt())
            }
        }

        if (maxLength != null) {
            // Appended to the existing array, so any filters declared in the layout stay in force.
            cardNumberEditText.filters = cardNumberEditText.filters + maxLength
        }

        cardNumberEditText.addTextChangedListener(CardNumberTextWatcher2(this, editTextOriginalSize, 0))
        cardNumberEditText.setOnEditorActionListener(FragmentEditorActionListener(this, 1))

        // All three click listeners are the same class, told apart only by the number passed with
        // the fragment.
        imageAction.setOnClickListener(ButtonClickListener3(this, 0))
        imageBalance.setOnClickListener(ButtonClickListener3(this, 1))
        buttonBalance.setOnClickListener(ButtonClickListener3(this, 2))

        // Every observer is bound to viewLifecycleOwner, so it is removed when this view is
        // destroyed and registered again on the next onCreateView. This avoids duplicates when the
        // fragment instance outlives its view.
        virtualModel.messageState.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 2)
        )

        cardNumberModel.cardMasks.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 3)
        )

        cardNumberModel.isValid.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 4)
        )

        cardNumberModel.isBusy.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 5)
        )

        favoritesModel.isLoading.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 7)
        )

        favoritesModel.cardMessage.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 6)
        )

        virtualModel.visualInfoState.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 8)
        )

        cardNumberModel.cardsLive.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 9)
        )

        cardNumberModel.status.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 10)
        )

        virtualModel.shortcutState.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 11)
        )

        cardNumberModel.hint.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 12)
        )

        virtualModel.loadedState.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 13)
        )

        cardNumberModel.addResult.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 14)
        )

        virtualModel.periodsState.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 15)
        )

        cardNumberModel.numberText.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 0)
        )

        virtualModel.pricesState.observe(
            viewLifecycleOwner,
            SharedCardInfoObserver(this, 1)
        )

        // Gives the initial focus to the card view rather than the number field.
        cardBody.requestFocus()

        // Required for onOptionsItemSelected below to be called for this fragment.
        setHasOptionsMenu(true)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base handling runs first and its result is returned unchanged; hiding the keyboard
        // is only a side effect of the home button.
        val selected = super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            try {
                // If nothing has focus, currentFocus is null, the resulting exception is
                // swallowed, and the keyboard is left as it is.
                val inputMethod = requireActivity().getSystemService("input_method") as InputMethodManager
                val focus = requireActivity().currentFocus
                inputMethod.hideSoftInputFromWindow(focus!!.windowToken, 0)
            } catch (ignored: Exception) {
            }
        }
        return selected
    }

    fun fetchCards(param1: Int, param2: Boolean) {
        // Launches updateCardNumberError with both arguments in lifecycleScope; the call returns
        // at once, and the coroutine is cancelled when the fragment is destroyed.
        val coroutine: suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { updateCardNumberError(this@CardNumberFragment, param1, param2) }
        lifecycleScope.launch(block = coroutine)
    }

}
