/*
 * Collects a money amount for a card, bounded by the selected operation's min and max read from
 * the activity-shared view model. A text field and a seek bar are kept in step, with progress
 * equal to the amount times 100. Dragging writes a rounded amount into the text, and a text
 * watcher clamps typed text and moves the seek bar. The Hilt wiring wraps the context, builds the
 * component lazily and injects once on attach.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.review.ReviewUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.round
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import dagger.hilt.internal.Preconditions

class CardAmountFragment : Fragment(), app.generated.GeneratedComponentManager {
	
	/**
	 * Every fragment of the host activity receives this same instance.
	 */
	val viewModel: SharedCardInfoViewModel by activityViewModels()
	
	lateinit var cardName: TextView
	/**
	 * Limits are in hundredths of a ruble and are shown divided by 100. On a fresh instance they
	 * stay 0 if reading the operation fails.
	 */
	var minAmount: Int = 0
	var maxAmount: Int = 0
	lateinit var amountDescription: TextView
	lateinit var amountEditText: EditText
	lateinit var addText: TextView
	lateinit var seekbar: AppCompatSeekBar
	var isAmountReady = false
	var amountStep: Float = 2000f
	var isCardLoaded: Boolean = false
	
	var contextWrapper: app.hilt.FragmentContextWrapper? = null
	var contextInitialized = false
	
	@Volatile
	var componentManager: app.hilt.ActivityComponentManager? = null
	
	val componentLock: Any = Any()
	var injected: Boolean = false
	
	/**
	 * The second null check under componentLock keeps two threads from each creating a manager.
	 */
	override fun generatedComponent(): Any {
		if (componentManager == null) {
			synchronized (componentLock) {
				if (componentManager == null) {
					componentManager = app.hilt.ActivityComponentManager(this)
				}
			}
		}
		return componentManager!!.generatedComponent()
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		group: ViewGroup?,
		ss: Bundle?,
	): View {
		val logger: Logger2 = AppUtils.logger
		super.onCreateView(inflater, group, ss)
		val view =  inflater.inflate(R.layout.card_amount_fragment, group, false)
		cardName = view.findViewById(R.id.card_name)
		if (viewModel.displayName.isNotEmpty()) {
			cardName.text = viewModel.displayName
		} else {
			cardName.visibility = View.GONE
		}
		
		val txtCardNumber: TextView = view.findViewById(R.id.txt_card_number)
		// Any exception here, including a null selectedOperation hitting !!, clears the operation
		// and pending values and calls selectTransportCard on a NewMainActivity host, or
		// showSplash if that throws. The screen is still built afterwards.
		try {
			txtCardNumber.text =
				
				SecureSettings.formatCardNumber(viewModel.stateNumber, viewModel.lastIndex, false)
			minAmount = viewModel.selectedOperation!!.min
			maxAmount = viewModel.selectedOperation!!.max
		} catch (e: java.lang.Exception) {
			try {
				viewModel.colorOverride = null
				viewModel.selectedOperation = null
				viewModel.pendingColor = null
				(requireActivity() as? NewMainActivity)?.selectTransportCard()
			} catch (e: java.lang.Exception) {
				(requireActivity() as? NewMainActivity)?.showSplash()
			}
		}
		
		// US symbols keep a dot separator so the text parses with toFloat. For example, 150.5f
		// formats as "150.5" and 150f as "150".
		val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
		// Seek step is a thousandth of the range, or min / 70 when that is below min / 100
		amountStep = (maxAmount - minAmount) * .001f
		// E.g. min 100, max 10000: 9.9 is not below 1, so the step is 9.9. With min 5000, max
		// 6000: 1 is below 50, so it becomes 5000 / 70 ≈ 71.43.
		if (amountStep < minAmount / 100f) {
			amountStep = minAmount / 70f
		}
		amountDescription = view.findViewById(R.id.txtAmountDescription)
		val txt = String.format(
			getString(R.string.amount_description),
			df.format(minAmount / 100f),
			df.format(maxAmount / 100f)
		)
		amountDescription.text = "$txt ₽"
		
		addText = view.findViewById(R.id.set_amount_add_card)
		addText.text = getString(R.string.preview_continue)
		addText.setOnClickListener {
		}
		seekbar = view.findViewById(R.id.seekBarAmount)
		// Progress 0..maxAmount maps to an amount of 0..maxAmount / 100 through progress / 100.
		seekbar.max = maxAmount
		// The pending amount set as text at the end reruns the text watcher, which moves progress
		// to that text times 100.
		if (viewModel.pendingColor != null) {
			seekbar.progress = viewModel.pendingColor!! / 100
		} else {
			seekbar.progress = 0
		}
		seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(
				seekBar: SeekBar,
				progress: Int,
				fromUser: Boolean
			) {
				// Progress set by the text watcher is ignored here, so the two listeners do not
				// feed each other.
				if (fromUser) {
					var amount = progress / 100f
					if (maxAmount >= 100) {
						// Snaps to the nearest multiple of amountStep: progress 5000 with step 9.9
						// gives 50 / 9.9 ≈ 5.05, rounded to 5, so 49.5.
						amount = round(amount / amountStep) * amountStep
					} else {
						amount = round(amount * 10f) / 10f
					}
					
					amountEditText.setText(df.format(amount))
				}
			}
			
			override fun onStartTrackingTouch(seekBar: SeekBar) {
			}
			
			override fun onStopTrackingTouch(seekBar: SeekBar) {}
		})
		amountEditText = view.findViewById(R.id.edAmount)
		// Appended to any existing filters. With max 1000000 the limit is the length of
		// "1000000.", which is 8 characters.
		amountEditText.filters += InputFilter.LengthFilter(
			if (maxAmount >= 100) (maxAmount.toString() + ".").length else 4
		)
		// Set before the TextWatcher is added, so this minimum does not move the seek bar.
		amountEditText.setText(df.format(minAmount / 100f))
		
		amountEditText.setOnEditorActionListener { v, actionId, event ->
			FragmentEditorActionListener(this, 0).onEditorAction(v, actionId, event)
		}
		amountEditText.addTextChangedListener(object : TextWatcher {
			private var previousAmount: Float = 0f
			override fun beforeTextChanged(
				s: CharSequence,
				start: Int,
				count: Int,
				after: Int
			) {
				// Reads the field before the edit. Empty text counts as 0; otherwise the value is
				// rounded to two decimals.
				val previousAmountText = amountEditText.text.toString()
				previousAmount = if (previousAmountText.isEmpty()) {
					0f
				} else {
					round(previousAmountText.toFloat() * 100.0f) / 100.0f
				}
			}
			
			override fun onTextChanged(
				s: CharSequence,
				start: Int,
				before: Int,
				count: Int
			) {
				isAmountReady = false
			}
			
			override fun afterTextChanged(s: Editable) {
				val editText = s.toString()
				
				val amount = if (editText.isEmpty()) {
					0f
				} else {
					round(editText.toFloat() * 100) / 100.0f
				}.toInt()
				// Applies only when the new text is a whole number below the previous amount. E.g.
				// "1234" cut to "123" gives round(123 / 5) / 10 = 2.5. The replace reruns this
				// watcher, and "2.5" is not an integer, so this does not repeat.
				if (editText.isNotEmpty() && amount == s.toString().toIntOrNull()) {
					if (previousAmount > amount) {
						s.replace(0, s.length, df.format(round(amount / 5.0f) / 10.0f))
					}
				}
				
				// Read again because the replace may have changed the text; unparsable text counts
				// as 0.
				val currentAmount = amountEditText.text.toString().toFloatOrNull() ?: 0f
				// Above the maximum the text is reset to it, which reruns this watcher.
				if (currentAmount <= maxAmount / 100f) {
					if (currentAmount <= minAmount / 100f) {
						seekbar.setProgress((currentAmount * 100).toInt(), true)
					} else {
						seekbar.setProgress((currentAmount * 100).toInt(), true)
					}
				} else {
					amountEditText.setText(df.format(maxAmount / 100f))
				}
			}
		})
		
		setHasOptionsMenu(true)
		try {
			amountEditText.requestFocus()
			logger.log("testFeed","amountFocus")
			val keyboard: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			// The keyboard is requested 100 ms after focusing; exceptions in this block are only
			// logged.
			amountEditText.postDelayed({
				keyboard.showSoftInput(amountEditText, 0)
			}, 100)
		} catch (e: Exception) {
			logger.log("testFeed","amountFocus err "+e.message)
		}
		// This runs last, so a pending amount replaces the minimum text and syncs the seek bar;
		// errors are ignored.
		try {
			if (viewModel.pendingColor != null) {
				amountEditText.setText(df.format(viewModel.pendingColor!!/100f))
			}
		} catch (e: java.lang.Exception) {
		}
		return view
	}
	
	override fun getContext(): Context? {
		if (super.getContext() == null && !contextInitialized) {
			return null
		}
		initContextWrapper()
		return contextWrapper
	}
	
	override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
		val layoutInflater: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
		return layoutInflater.cloneInContext(app.hilt.FragmentContextWrapper(layoutInflater, this))
	}
	
	override fun onAttach(activity: Activity) {
		super.onAttach(activity)
		val contextWrapper: app.hilt.FragmentContextWrapper? = this.contextWrapper
		Preconditions.checkState(
			contextWrapper == null || app.hilt.ActivityComponentManager.unwrapContext(contextWrapper) === activity,
			"onAttach called multiple times with different Context! Hilt Fragments should not be retained."
		)
		initContextWrapper()
		// The injected flag keeps injection to one run even when both onAttach overloads run.
		if (!injected) {
			injected = true
			(generatedComponent() as FragmentComponent20).injectCardAmountFragment(this as CardAmountFragment)
		}
	}
	
	override fun onAttach(context: Context) {
		super.onAttach(context)
		initContextWrapper()
		if (!injected) {
			injected = true
			(generatedComponent() as FragmentComponent20).injectCardAmountFragment(this as CardAmountFragment)
		}
	}
	
	fun initContextWrapper() {
		if (contextWrapper == null) {
			contextWrapper = app.hilt.FragmentContextWrapper(super.getContext(), this)
			contextInitialized = kotlin.jvm.internal.i_2.y(super.getContext())
		}
	}
	
	override val defaultViewModelProviderFactory: ViewModelProvider.Factory
		get() = ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)
	
}
