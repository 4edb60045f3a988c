/*
 * Builds a feedback form screen. When the view is created, it gathers a list of the user's card
 * numbers from favorite cards and, if card mode 2 is enabled, from the regional virtual-card set,
 * active cards and external cards, each with a display name and a hex color. Every edit to the
 * subject, card number, email or message field calls the form view model's checkData. That view
 * model's LiveData streams then drive field errors, theme clearing, the photo preview, image
 * errors and the send outcome. The selector icons open a picker filled with either the card list
 * or the view model's subjects, and sending installs a callback that shows and updates a pending
 * dialog. Form text and the return-to-main choice survive recreation through the saved-state
 * bundle.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.prefs.PreferenceStore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.NewMainLastPageId
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.api.models.feedback.FeedbackCardItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.FeedbackFragmentViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

/**
 * fromMainScreen seeds returnToMain, which openMainScreen uses to choose between jumping to the
 * main page and navigating back.
 */
@AndroidEntryPoint
class FeedbackFragment(private val fromMainScreen: Boolean = false) : Fragment() {


	/**
	 * Fallback list for the subject picker, used by showCardSelector only when the view model's
	 * subjects LiveData has no value.
	 */
	var cards: List<CardListItem> = emptyList()
	/**
	 * The feedback view model is scoped to this fragment, while the two activityViewModels are
	 * shared with other fragments of the same activity; all three are lazy and read through value.
	 */
	val feedbackViewModelProvider = viewModels<FeedbackFragmentViewModel>()
	val virtualCardViewModelProvider = activityViewModels<VirtualCardViewModel>()
	val favoriteCardsViewModelProvider = activityViewModels<FavoriteCardsViewModel>()
	/** View models come from the app's factory (the host activity's, as the entry point names it). */
	override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = requireActivity().defaultViewModelProviderFactory



	/**
	 * The card list is built before any widget is wired, because listItems must be set before the
	 * numberSelector visibility check below.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		super.onCreateView(inflater, container, savedInstanceState)
		// A recreated fragment takes returnToMain from the bundle; if the key is absent, the
		// current value is kept.
		savedInstanceState?.let { returnToMain = it.getBoolean("fromMainScreen", returnToMain) }
		// The child fragment manager hosts both the pending dialog and the picker dialog.
		mFragmenManager = childFragmentManager

		val rootView = inflater.inflate(R.layout.fragment_feedback, container, false)

		// The stored "virtual-card-user-set" string is split on "|", so "a|b" gives ["a","b"];
		// each entry is a key into the view model maps read below. A missing preference gives an
		// empty list.
		val regionList = if (FeatureFlags.canUseCardMode2()) {
			val regionalVCardGroupName = SettingsKeys.getRegionalVCardGroupName(AppState.getRegion(), AppState.accountId)
			val userSet = PreferenceStore.getString(regionalVCardGroupName, 0, "virtual-card-user-set", null)
			ArrayList(userSet?.split("|") ?: emptyList())
		} else {
			emptyList()
		}
		// Each map is a one-time snapshot of the view model's current LiveData value and may be
		// null, which is why later lookups use safe calls; later changes do not rebuild the list.
		val cardsData = if (FeatureFlags.canUseCardMode2()) virtualCardViewModel().cardNumbersByVid.value else HashMap<String, CardListItem>()
		val userSet = if (FeatureFlags.canUseCardMode2()) virtualCardViewModel().cardProfileIds.value else HashMap<String, Int>()
		val profiles = if (FeatureFlags.canUseCardMode2()) virtualCardViewModel().profiles.value else HashMap<Int, CardProfile>()
		val visualCards = if (FeatureFlags.canUseCardMode2()) virtualCardViewModel().visualInfos.value else HashMap<String, VirtualCardVisualInfo>()
		val colors = if (FeatureFlags.canUseCardMode2()) virtualCardViewModel().cardColors.value else HashMap<Int, CardColor>()
		var activeCards = if (FeatureFlags.canUseCardMode2()) virtualCardViewModel().activeCards.value ?: emptyList() else emptyList()
		// External cards whose number already appears among the active cards are dropped, so these
		// two sources never list the same number twice.
		val externalCards = if (FeatureFlags.canUseCardMode2()) ArrayList(virtualCardViewModel().externalCards.value ?: emptyList()).filter { favor ->
			activeCards.find { k -> k.number == favor.number } == null
		} else emptyList()
		// Favorites stay empty when the favorite list flag is off, and become null when the
		// LiveData has no value yet; the null check below covers that case.
		var favoriteCards: List<FavoriteCardItem>? = emptyList()
		if (FeatureFlags.isFavoriteListEnabled()) {
			val favViewModel = favoriteCardsViewModelProvider.value
			favoriteCards = favViewModel.favoriteCards.value
		}

		val finalCardList = mutableListOf<FeedbackCardItem>()
		if (favoriteCards != null) {
			favoriteCards.forEach { favorite_card ->
				val number = favorite_card.number
				var cardName = favorite_card.name
				if (cardName == null) {
					// A favorite without a name gets a generic title resolved through AppState by
					// key.
					cardName = requireContext().getString(AppState.getStringResId(requireContext(),"appBarTitleTransportCard"))
				}
				// The resource name is "favoriteColor00" plus the color index, so index 3 looks up
				// favoriteColor003. getIdentifier returns 0 when no such color exists, and the
				// next line then falls back to favoriteColor00.
				val colorResId = App.getAppContext().resources.getIdentifier("favoriteColor00" + (favorite_card.color ?: 0), "color", App.getAppContext().packageName)
				var colorValue = ContextCompat.getColor(App.getAppContext(), if (colorResId == 0) R.color.favoriteColor00 else colorResId)
				// Masking with 0xffffff drops the alpha byte, and the padding loop keeps six
				// digits: 0xFF0000FF masks to 0xFF, prints as "ff", pads to "0000ff" and ends as
				// "#0000ff".
				var colorString = java.lang.Integer.toHexString(colorValue and 0xffffff)
				while (colorString.length < 6) {
					colorString = "0$colorString"
				}
				val colorStringResult = "#$colorString"

				// A favorite is added as type 0 only if its number is not already in the list and
				// not in any virtual-card source. Those sources are appended after this loop, so
				// checking them here keeps favorites from duplicating them.
				if (finalCardList.find { k -> k.number == number } == null) {
					if (cardsData?.values?.find { k -> k.number == number } == null) {
						if (activeCards.find { k -> k.number == number } == null) {
							if (externalCards.find { k -> k.number == number } == null) {
								finalCardList.add(FeedbackCardItem(
									0,
									number,
									cardName,
									colorStringResult)
								)
							}
						}
					}
				}
			}
		}
		regionList.forEach { k ->
			val card_list_item = cardsData?.get(k)
			// Regional keys with no card item, or with an empty number, are skipped.
			if (card_list_item != null && card_list_item.number.length > 0) {
				var profileId: Int? = userSet?.get(k)
				// The holder is the profile's name when it is non-empty, otherwise the default
				// holder string; any exception while resolving it also yields the default.
				val cardHolder = try {
					if (profileId != null) {
						var profile = profiles?.get(profileId)
						if (profile?.name.isNullOrEmpty()) {
							requireContext().getString(R.string.default_card_holder)
						} else {
							profile?.name
						}
					} else {
						requireContext().getString(R.string.default_card_holder)
					}
				} catch (e: Exception) {
					requireContext().getString(R.string.default_card_holder)
				}

				val visual_info = visualCards?.get(k)
				var cardName = visual_info?.name
				// A non-empty name from the card's visual info takes precedence over the holder
				// name.
				if (cardName.isNullOrEmpty()) { cardName = cardHolder }


				// A color defined on the card's profile is looked up in the colors map; its
				// default string, when present, overrides the resource color computed below.
				var colorId: Int? = profiles?.get(profileId)?.color?.id
				val colorObject = if (colorId != null) colors?.get(colorId) else null

				// This uses the same resource lookup and six-digit formatting as favorites, but
				// with the virtualCardColor00 prefix and the visual info's color index.
				val colorIdEx = App.getAppContext().resources.getIdentifier("virtualCardColor00" + (visual_info?.color ?: 0), "color", App.getAppContext().packageName)

				var colorValue = ContextCompat.getColor(App.getAppContext(), if (colorIdEx == 0) R.color.virtualCardColor00 else colorIdEx)

				var colorString = java.lang.Integer.toHexString(colorValue and 0xffffff)
				while (colorString.length < 6) {
					colorString = "0$colorString"
				}
				val colorStringResult = colorObject?.default ?: "#$colorString"

				finalCardList.add(FeedbackCardItem(
					1,
					card_list_item.number,
					cardName ?: requireContext().getString(R.string.default_card_holder),
					colorStringResult)
				)
			}
		}
		// Active cards take their name from their own profile, the same way as regional cards.
		// Their color comes only from the profile color's default string, and is an empty string
		// otherwise, with no resource fallback.
		activeCards.forEach { k ->
			val number = k.number
			var profileId: Int? = k.profile
			val cardHolder = try {
				if (profileId != null) {
					val profile = profiles?.get(profileId)
					if (profile?.name.isNullOrEmpty()) {
						requireContext().getString(R.string.default_card_holder)
					} else {
						profile?.name
					}
				} else {
					requireContext().getString(R.string.default_card_holder)
				}
			} catch (e: Exception) {
				requireContext().getString(R.string.default_card_holder)
			}
			val profile = profiles?.get(profileId)
			val profileColorId = profile?.color?.id
			val profileColor: CardColor? = if (profileColorId != null) colors?.get(profileColorId) else null
			val cardColor = if (profileColor != null) profileColor.default ?: "" else ""
			finalCardList.add(FeedbackCardItem(
				1,
				number,
				cardHolder ?: requireContext().getString(R.string.default_card_holder),
				cardColor)
			)
		}
		// External cards always get the default holder name and an empty color string.
		externalCards.forEach { k ->
			val number = k.number
			var profileId: Int? = k.profile
			val name = requireContext().getString(R.string.default_card_holder)
			finalCardList.add(FeedbackCardItem(
				1,
				number,
				name,
				"")
			)
		}


		// listItems feeds the card-number picker, and its emptiness decides whether the number
		// selector is shown.
		listItems = finalCardList

		root = rootView.findViewById<View>(R.id.mainContent)

		editTheme = rootView.findViewById<TextInputEditText>(R.id.edit_theme)
		themeInputLayout = rootView.findViewById<TextInputLayout>(R.id.theme_layout)
		themeSelector = rootView.findViewById<ImageView>(R.id.theme_selector)

		numberSelector = rootView.findViewById<ImageView>(R.id.number_selector)
		numberSelector.setOnClickListener {
			if (listItems != null) {
				showCardSelector(requireContext().getString(R.string.feedback_dialog_number_title))
			}
		}
		// With no cards to offer, the number selector is hidden and the card number can only be
		// typed.
		if ((listItems as List<FeedbackCardItem>).isEmpty()) { numberSelector.visibility = View.GONE }

		// The theme field starts with a placeholder text. The field, its layout and the arrow icon
		// all open the same subject picker, because showCardSelector decides the list from the
		// title.
		editTheme.setText(getResources().getString(R.string.feedback_dialog_theme))
		editTheme.setOnClickListener {
			showCardSelector(requireContext().getString(R.string.feedback_dialog_theme_title))
		}
		themeInputLayout.setOnClickListener {
			showCardSelector(requireContext().getString(R.string.feedback_dialog_theme_title))
		}
		themeSelector.setOnClickListener {
			showCardSelector(requireContext().getString(R.string.feedback_dialog_theme_title))
		}


		editCardNumber = rootView.findViewById<TextInputEditText>(R.id.edit_card_number)
		numberInputLayout = rootView.findViewById<TextInputLayout>(R.id.card_number)
		editEmail = rootView.findViewById<TextInputEditText>(R.id.edit_email)
		emailInputLayout = rootView.findViewById<TextInputLayout>(R.id.email)
		editEmail.setText(AppState.getEmail())
		editMessage = rootView.findViewById<TextInputEditText>(R.id.edit_message)
		messageInputLayout = rootView.findViewById<TextInputLayout>(R.id.message)
		val buttonSend = rootView.findViewById<Button>(R.id.accept_changes)
		// Each tap reads the current field texts and replaces any callback set by an earlier tap,
		// then sends with photoBytes, which is null when no photo is attached.
		buttonSend.setOnClickListener {
			val subject = editTheme.getText().toString()
			val cardNumber = editCardNumber.getText().toString()
			val email = editEmail.getText().toString()
			val message = editMessage.getText().toString()

			feedbackViewModel().callback = object : FeedbackFragmentViewModel.Callback {
				override fun showPending(text: String) {
					// The dialog is shown only while the fragment is attached and resumed, which
					// avoids committing a fragment transaction after the state has been saved.
					if (activity != null && isPaused == false) {
						pendingDialog = CardListFragment(text, null, root.height, object : CardListFragment.Callback {
							override fun onHide() {
								pendingDialog.dismiss()
							}
						})
						pendingDialog.show(mFragmenManager, null)
					}
				}

				// This callback and the two below call pendingDialog, a lateinit, so they require
				// showPending to have created it first.
				override fun pendingDialogState(isVisible: Boolean, text: String?) {
					if (isVisible) {
						pendingDialog.state(text, false, true)
					}
					else {
						pendingDialog.hide()
					}
				}

				override fun pendingDialogSuccess() {
					pendingDialog.state(requireContext().getString(R.string.settings_successfully_uploaded), true, false)
					// After the success state is shown, the dialog hides itself 500 ms later on
					// the main dispatcher.
					MainScope().launch {
						delay(500)
						pendingDialog.hide()
					}
				}

				override fun pendingDialogError() {
					pendingDialog.state(requireContext().getString(R.string.settings_download_error), false, false)
				}
			}

			feedbackViewModel().sendFeedback(subject, cardNumber, email, message, photoBytes)
		}


		photoImage = rootView.findViewById<ImageView>(R.id.image)
		photoPreview = rootView.findViewById<ImageView>(R.id.image_preview)
		photoText = rootView.findViewById<TextView>(R.id.image_text)
		// Tapping the image caption clears the chosen photo and restores the empty picker icon;
		// showPhoto reinstalls the same handler.
		photoText.setOnClickListener {
			photoBytes = null
			photoPreview.setVisibility(View.GONE)
			photoImage.setVisibility(View.VISIBLE)
			photoText.text = getString(R.string.feedback_dialog_image)
		}
		photoImage.setOnClickListener {
			// The permission outcome comes back through the photoPermission LiveData observed
			// further down.
			feedbackViewModel().checkPhotoPermission(requireActivity())
		}

		// Validation flows
		feedbackViewModel().numberError.observe(viewLifecycleOwner) {
			numberInputLayout.error =
				if (it) context?.getText(R.string.feedback_dialog_number_error)
					?.toString() else null
		}
		feedbackViewModel().emailError.observe(viewLifecycleOwner) {
			emailInputLayout.error =
				if (it) context?.getText(R.string.feedback_dialog_email_error)?.toString() else null
		}
		feedbackViewModel().messageError.observe(viewLifecycleOwner) {
			messageInputLayout.error =
				if (it) context?.getText(R.string.feedback_dialog_message_error)?.toString() else null
		}
		feedbackViewModel().clearTheme.observe(viewLifecycleOwner) {
			// A clearTheme event always removes the theme error, and empties the theme text only
			// when its value is true.
			activity?.runOnUiThread {
				themeInputLayout.error = null
				if (it) editTheme.setText("")
			}
		}

		// The length filter uses the largest value from FeatureFlags.getCardNumber() when it
		// exceeds 12. Otherwise it adds ceil(longest view model length / 3) - 1, so 10 with a
		// longest length of 9 gives 10 + 3 - 1 = 12.
		if (!feedbackViewModel().cardNumberLengths.isEmpty()) {
			val length = FeatureFlags.getCardNumber().maxOrNull()
			val filter = if (length != null  && length > 12) {
				length
			} else {
				val full_len: Int = (length!!.toDouble() + ceil(feedbackViewModel().cardNumberLengths.maxOrNull()!!.toDouble() / 3) - 1).toInt()
				full_len
			}
			val filters = editCardNumber.filters
			// The existing filters are copied and the length filter is appended, so earlier input
			// filters stay active.
			editCardNumber.filters = filters.copyOf(filters.size + 1).apply {
				set(filters.size, InputFilter.LengthFilter(filter))
			}

		}

		editCardNumber.onTextChanged { numberInputLayout.isErrorEnabled = false }

		// Each edit to any field re-runs checkData with all four current values, passing the
		// edited field's new text.
		editCardNumber.onTextChanged {
			numberInputLayout.isErrorEnabled = false
			val theme = editTheme.getText().toString()
			val email = editEmail.getText().toString()
			val message = editMessage.getText().toString()
			feedbackViewModel().checkData(theme, it, email, message)
		}

		editEmail.onTextChanged {
			emailInputLayout.isErrorEnabled = false
			val theme = editTheme.getText().toString()
			val cardNumber = editCardNumber.getText().toString()
			val message = editMessage.getText().toString()
			feedbackViewModel().checkData(theme, cardNumber, it, message)
		}

		editMessage.onTextChanged {
			messageInputLayout.isErrorEnabled = false
			val theme = editTheme.getText().toString()
			val cardNumber = editCardNumber.getText().toString()
			val email = editEmail.getText().toString()
			feedbackViewModel().checkData(theme, cardNumber, email, it)
		}

		// On success, the keyboard is hidden, and a failure there (such as no focused view) is
		// ignored; the OK button of the confirmation dialog then leaves through openMainScreen. On
		// failure, a long toast is shown.
		feedbackViewModel().sendResult.observe(viewLifecycleOwner) {
			if (it.isSuccessful) {
					try {
						val systemService = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
						val inputMethodManager = systemService as InputMethodManager
						inputMethodManager.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
					}
					catch (ex: Exception) {
					}
					val builder = AlertDialog.Builder(requireContext()).apply {
						setMessage(getResources().getString(R.string.feedback_dialog_success))
						setPositiveButton(R.string.alert_YES) { dialog, _ ->
							dialog.dismiss()
							openMainScreen()
						}
					}
					val dialog = builder.create()
					dialog.show()

			} else {
				Toast.makeText(
					requireContext(),
					getString(R.string.feedback_send_failed),
					Toast.LENGTH_LONG
				).show()
			}
		}


		// Only a granted permission triggers the host activity's image picker.
		feedbackViewModel().photoPermission.observe(viewLifecycleOwner) {
			if (it) {
				(requireActivity() as NewMainActivity).pickImage()
			}
		}


		feedbackViewModel().photo.observe(viewLifecycleOwner) {
			showPhoto(it)
		}

		// A true value reports an incorrect image format, and false reports an image that is too
		// big.
		feedbackViewModel().imageError.observe(viewLifecycleOwner) {
			context?.let { context ->
				AlertDialog.Builder(context)
					.setTitle(context.getText(R.string.common_error_title))
					.setMessage(if (it) context.getText(R.string.image_picker_error_incorrect_format)
					else context.getText(R.string.image_picker_error_too_big))
					.setPositiveButton(context.getText(R.string.got_it_button)) { dialog, _ -> dialog.cancel() }
					.create()
					.show()
			}
		}



		// The options menu is enabled so that onOptionsItemSelected receives the home button
		// press.
		setHasOptionsMenu(true)

		return rootView
	}

	/**
	 * The home button hides the keyboard and then leaves the screen; the superclass result is
	 * returned for every item.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val optionsResult = super.onOptionsItemSelected(item)
		val fragmentId = item.itemId
		if (fragmentId == android.R.id.home) {
			try {
				val systemService = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
				val inputMethodManager = systemService as InputMethodManager
				inputMethodManager.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
			}
			catch (ex: Exception) {
			}
			openMainScreen()
		}
		return optionsResult
	}
	/**
	 * Empty message, email and card number fields are not saved, while the subject is always
	 * saved.
	 */
	override fun onSaveInstanceState(state: Bundle) {
		super.onSaveInstanceState(state)
		if (editMessage.getText().toString().length > 0) state.putString("messageFeedback", editMessage.getText().toString())
		if (editEmail.getText().toString().length > 0) state.putString("emailFeedback", editEmail.getText().toString())
		if (editCardNumber.getText().toString().length > 0) state.putString("numberFeedback", editCardNumber.getText().toString())
		state.putString("subjectFeedback", editTheme.getText().toString())
		state.putBoolean("fromMainScreen", returnToMain)
	}

	/**
	 * This runs after onCreateView has attached the text watchers, so each restored setText also
	 * triggers checkData with the restored values.
	 */
	override fun onViewStateRestored(savedInstanceState: Bundle?) {
		super.onViewStateRestored(savedInstanceState)
		savedInstanceState?.run {
			if (containsKey("messageFeedback")) editMessage.setText(getString("messageFeedback"))
			if (containsKey("emailFeedback")) editEmail.setText(getString("emailFeedback"))
			if (containsKey("numberFeedback")) editCardNumber.setText(getString("numberFeedback"))
			if (containsKey("subjectFeedback")) editTheme.setText(getString("subjectFeedback"))
		}
	}

	fun feedbackViewModel(): FeedbackFragmentViewModel = feedbackViewModelProvider.value
	fun virtualCardViewModel(): VirtualCardViewModel = virtualCardViewModelProvider.value

	/**
	 * The photo bytes are kept for sending, and the image is scaled to fit the preview along its
	 * longer side. For example, a 400×200 image in a 300-pixel-wide preview becomes 300×150, and a
	 * portrait image is fitted to the preview height instead.
	 */
	fun showPhoto(bitmap: ByteArray) {
		// A failed refresh of the host activity is ignored so that the preview still updates.
		try {
			(getActivity() as NewMainActivity).refreshHome()
		}
		catch (ex: Exception) {
		}
		photoBytes = bitmap
		val image = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size)
		val w = image.width
		val h = image.height
		val (width, height) = if (w > h) {
			val previewWidth = photoPreview.getWidth().toFloat()
			previewWidth to (previewWidth / w * h)
		} else {
			val previewHeight = photoPreview.getHeight().toFloat()
			(w * (previewHeight / h)) to previewHeight
		}
		photoPreview.setVisibility(View.VISIBLE)
		photoImage.setVisibility(View.INVISIBLE)
		photoPreview.setImageBitmap(Bitmap.createScaledBitmap(image, width.toInt(), height.toInt(), false))
		photoText.text = getString(R.string.feedback_dialog_image_delete)
		photoText.setOnClickListener {
			photoBytes = null
			photoPreview.setVisibility(View.GONE)
			photoImage.setVisibility(View.VISIBLE)
			photoText.text = getString(R.string.feedback_dialog_image)
		}
	}

	lateinit var root: View

	lateinit var editTheme: TextInputEditText
	lateinit var themeInputLayout: TextInputLayout
	lateinit var themeSelector: ImageView

	lateinit var numberSelector: ImageView

	/**
	 * Card entries for the number picker, rebuilt on every onCreateView.
	 */
	var listItems: List<FeedbackCardItem> = emptyList()

	lateinit var editCardNumber: TextInputEditText
	lateinit var numberInputLayout: TextInputLayout
	lateinit var editEmail: TextInputEditText
	lateinit var emailInputLayout: TextInputLayout
	lateinit var editMessage: TextInputEditText
	lateinit var messageInputLayout: TextInputLayout

	lateinit var photoImage: ImageView
	lateinit var photoPreview: ImageView
	lateinit var photoText: TextView
	/**
	 * A null value means no photo is attached to the feedback.
	 */
	var photoBytes: ByteArray? = null

	/**
	 * Holds the child fragment manager assigned in onCreateView; both dialogs are shown through
	 * it.
	 */
	lateinit var mFragmenManager: FragmentManager

	lateinit var cardSelectorDialog: ThemeListFragment

	var photoSelected = false

	lateinit var pendingDialog: CardListFragment

	/**
	 * Tracked in onResume and onPause, and read by showPending to decide whether a dialog may be
	 * shown.
	 */
	var isPaused: Boolean = false

	private var returnToMain: Boolean = fromMainScreen

	override fun onResume() {
		super.onResume()
		isPaused = false
	}

	override fun onPause() {
		super.onPause()
		isPaused = true
	}

	/**
	 * When returnToMain is set, this dismisses the keyboard and opens the main page in the
	 * activity's lifecycle scope; otherwise it simply navigates back. Both paths cast the host to
	 * NewMainActivity.
	 */
	fun openMainScreen() {
		if (returnToMain) {
			val activity: NewMainActivity = (getActivity() as NewMainActivity)
			activity.dismissKeyboard()
			activity.lifecycleScope.launch {
				activity.openLastPageById(NewMainLastPageId.MAIN)
			}
		}
		else {
			(getActivity() as NewMainActivity).navigateBack()
		}
	}

	/**
	 * The picker shows listItems when the title equals the card-number title string, and otherwise
	 * shows the view model's subjects, falling back to cards when subjects has no value.
	 */
	fun showCardSelector(title: String) {
		cardSelectorDialog = ThemeListFragment(root.height, title, if (title == requireContext().getString(R.string.feedback_dialog_number_title)) listItems else feedbackViewModel().subjects.value ?: cards)
		cardSelectorDialog.setCallback(object : ThemeListFragment.Callback {
			override fun onSelected(id: String, title: String) {
				cardSelectorDialog.setSelectedItem(title)
				// A picked card number fills the card field, a picked subject the theme.
				if (listItems.any { it.number == id }) {
					editCardNumber.setText(id)
					// The cursor is moved to the end of the inserted card number.
					editCardNumber.setSelection(id.count())
					cardSelectorDialog.dismiss()
				} else {
					editTheme.setText(id)
					cardSelectorDialog.dismiss()
				}
			}
		})
		cardSelectorDialog.show(mFragmenManager, null)
	}


	/**
	 * Only onTextChanged forwards the text, as a String; it fires for programmatic setText calls
	 * as well as for typing.
	 */
	fun EditText.onTextChanged(listener: (String) -> Unit) {
		addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				listener(s.toString())
			}

			override fun afterTextChanged(s: Editable?) {}
		})
	}
}
