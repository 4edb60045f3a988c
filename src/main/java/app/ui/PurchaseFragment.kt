/*
 * Shows the checkout screen for a transport card. onCreateView reads the card number, name,
 * operation and amount from the activity-scoped SharedCardInfoViewModel, then wires listeners and
 * LiveData observers to the fragment-scoped PurchaseFragmentViewModel. When not editing and the
 * amount is not zero, it starts a loader on the purchase model. The loader's result, together with
 * the last-used pay method from regional preferences, goes to an observer that fills the
 * pay-method list, and showPaymethod renders the chosen entry. The remaining members give the
 * fragment a Hilt component and a wrapped context, both set up in onAttach.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.analytics2.DateFormats
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.review.ReviewUtils
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.fragment.PurchaseFragmentViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.R

/**
 * Most view fields are assigned in onCreateView, so reading them earlier throws. Both view models
 * are created lazily on first access.
 */
class PurchaseFragment : Fragment(), GeneratedComponentManager<Any> {

    lateinit var cardNumber: TextView
    lateinit var rateText: TextView
    lateinit var paymethodChangeView: FrameLayout
    lateinit var warningText: TextView
    lateinit var payText: TextView
    lateinit var priceText: TextView
    lateinit var paymethodView: View
    lateinit var rateTextDivider: View
    lateinit var sbpPaymethod: View
    lateinit var rememberCheckBox: CheckBox
    lateinit var bankCardPayment: View
    lateinit var checkBoxDivider: View
    lateinit var paymethodIcon: ImageView
    var paymentDisplayed = false
    lateinit var paymethodNumber: TextView
    lateinit var paymethodNumberOnly: TextView
    lateinit var paymethodExpdate: TextView
    lateinit var paymethodNewCard: TextView
    lateinit var paymethodControlFlag: ImageView
    lateinit var paymethodDivider: View
    lateinit var rootView: View
    lateinit var dialogFragmentManager: FragmentManager
    lateinit var sectorTitle: TextView
    lateinit var cardName: TextView

    val purchaseViewModel: PurchaseFragmentViewModel by viewModels()
    val sharedViewModel: SharedCardInfoViewModel by activityViewModels()
    /**
     * Prints at most two decimals with a dot separator whatever the device locale, so 45.5 prints
     * as 45.5 and 45.0 as 45.
     */
    val amountFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))

    var paymethodAdapter: PaymethodBottomSheetDialog? = null

    var contextInjected = false
    var injected = false

    /**
     * Index passed to the last showPaymethod call; it stays -1 until one has been shown.
     */
    var selectedPosition = -1
    val cardItems: ArrayList<PaymethodItem?> = ArrayList()
    /** The pay methods offered, as the list observer (ValueObserver2) fills it. */
    val paymethodList get() = cardItems

    var componentContext: ContextWrapper? = null

    @Volatile
    var componentManager: FragmentComponentManager? = null

    val componentLock = Any()

    /**
     * Renders one pay method in the summary row and stores index as selectedPosition. A non-null
     * entry shows its card-type icon (hidden when detectCardType returns 0) and its grouped
     * number. When expdate is non-empty, the reformatted expiry appears beside the number;
     * otherwise only the number-only view is shown. A null entry means a new card: the SBP icon
     * and new-card label are shown, and the remember checkbox appears only when the purchase-type
     * flag is on and the amount is positive.
     */
    fun showPaymethod(paymethodEntry: PaymethodItem?, index: Int) {
        if (paymethodEntry != null) {
            val iconRes = SecureSettings.detectCardType(paymethodEntry.name)
            if (iconRes != 0) {
                paymethodIcon.visibility = View.VISIBLE
                paymethodIcon.setImageDrawable(ReviewUtils.getDrawableForId(requireActivity(), iconRes))
            } else {
                paymethodIcon.visibility = View.INVISIBLE
            }
            var entry = paymethodEntry.name
            // Widen the masked part until the number has 16 characters
            while (entry!!.length < 16 && entry.contains("*")) {
                entry = entry.replace("*", "**")
            }
            // Appends a space after each run of four characters, so 1234********5678 shows as 1234
            // **** **** 5678 with a trailing space. A leftover tail shorter than four characters
            // gets no space.
            val matcher = Pattern.compile("....").matcher(entry)
            paymethodNumber.text = (matcher.replaceAll("$0 ") as String?)
            val matcher2 = Pattern.compile("....").matcher(entry)
            paymethodNumberOnly.text = (matcher2.replaceAll("$0 ") as String?)
            if (paymethodEntry.expdate!!.length > 0) {
                paymethodExpdate.text = SecureSettings.reformatDate(
                    paymethodEntry.expdate,
                    DateFormats.inputFormat(),
                    DateFormats.outputFormat(),
                )
                paymethodExpdate.visibility = View.VISIBLE
                paymethodNumber.visibility = View.VISIBLE
                paymethodNumberOnly.visibility = View.GONE
            } else {
                paymethodExpdate.text = ""
                paymethodExpdate.visibility = View.INVISIBLE
                paymethodNumber.visibility = View.INVISIBLE
                paymethodNumberOnly.visibility = View.VISIBLE
            }
            // The checkbox is unchecked as well as hidden, so a tick set while a new card was
            // shown does not stay on for a saved one.
            checkBoxDivider.visibility = View.GONE
            rememberCheckBox.visibility = View.GONE
            rememberCheckBox.isChecked = false
            paymethodNewCard.visibility = View.GONE
        } else {
            checkBoxDivider.visibility =
                if (FeatureFlags.isCardPurchaseType1() && sharedViewModel.pendingColor!! > 0) View.VISIBLE else View.GONE
            rememberCheckBox.visibility =
                if (FeatureFlags.isCardPurchaseType1() && sharedViewModel.pendingColor!! > 0) View.VISIBLE else View.GONE
            paymethodNumber.visibility = View.INVISIBLE
            paymethodExpdate.visibility = View.INVISIBLE
            paymethodNewCard.visibility = View.VISIBLE
            paymethodNumberOnly.visibility = View.INVISIBLE
            paymethodIcon.visibility = View.VISIBLE
            paymethodIcon.setImageDrawable(ReviewUtils.getDrawableForId(requireActivity(), R.drawable.ic_paymethod_sbp))
        }
        selectedPosition = index
    }

    /**
     * Creates the FragmentComponentManager on first call with double-checked locking, so
     * concurrent callers share one manager, and returns its component.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Returns null while the base context is null, unless contextInjected is true. In every other
     * case it returns the Hilt wrapper, creating it first if needed.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextInjected) {
            return null
        }
        initComponentContext()
        return componentContext
    }

    /**
     * purchaseViewModel is built through Hilt's fragment factory, which wraps the fragment's
     * default factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Builds the wrapper only once. contextInjected records whether Hilt's getContext fix is
     * disabled, which decides whether getContext may still return the wrapper after the base
     * context is gone.
     */
    fun initComponentContext() {
        if (componentContext == null) {
            componentContext = app.hilt.FragmentContextWrapper(super.getContext(), this)
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * Sets up the wrapper and requests the component once; the injected flag keeps a second attach
     * from repeating this. The cast throws ClassCastException if the component is not a
     * PermissionResultListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentContext()
        if (!injected) {
            injected = true
            (generatedComponent() as PermissionResultListener).javaClass
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, parent, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_purchase, parent, false)
        dialogFragmentManager = childFragmentManager
        rootView = view.rootView
        sbpPaymethod = view.findViewById(R.id.sbp_paymethod)
        bankCardPayment = view.findViewById(R.id.bank_card_paymethod)
        // Shared with the paymethod list observer, which may update it
        val lastUsedPaymethod = Ref.ObjectRef<String>()
        // The last-used pay method is read under key paymethod from a preference file named per
        // region group, defaulting to an empty string.
        val spName = SettingsKeys.getRegionalSettingsGroupName(SecureSettings.getRegionGroup())
        lastUsedPaymethod.element =
            App.getAppContext().getSharedPreferences(spName, 0).getString("paymethod", "")!!
        // The loader and list observer start only when not editing and the amount is null or
        // non-zero, so a zero amount skips pay-method loading entirely.
        if (!sharedViewModel.isEditing) {
            val nonZeroColor = sharedViewModel.pendingColor
            if (nonZeroColor == null || nonZeroColor.toInt() != 0) {
                val model = purchaseViewModel
                // The loader runs in viewModelScope, so it outlives view recreation and is
                // cancelled only when the purchase model is cleared. Its result arrives through
                // purchaseResult, which is observed with the view lifecycle.
                model.viewModelScope.launch {
                    PurchaseLoader(model)(this)
                }
                purchaseViewModel.purchaseResult.observe(
                    viewLifecycleOwner,
                    ValueObserver2(0, this, lastUsedPaymethod),
                )
            }
        }
        paymethodView = view.findViewById(R.id.paymethod)
        val amount = sharedViewModel.pendingColor
        // Editing with a null or non-zero amount shows only the SBP option inside the pay-method
        // block; otherwise SBP is hidden. A zero amount then hides SBP, bank card and the whole
        // block, overriding this branch.
        if (sharedViewModel.isEditing && (amount == null || amount.toInt() != 0)) {
            paymethodView.visibility = View.VISIBLE
            sbpPaymethod.visibility = View.VISIBLE
            bankCardPayment.visibility = View.GONE
        } else {
            sbpPaymethod.visibility = View.GONE
        }
        val pendingColor = sharedViewModel.pendingColor
        if (pendingColor != null && pendingColor.toInt() == 0) {
            sbpPaymethod.visibility = View.GONE
            bankCardPayment.visibility = View.GONE
            paymethodView.visibility = View.GONE
        }
        paymethodIcon = view.findViewById(R.id.paymethod_icon)
        paymethodControlFlag = view.findViewById(R.id.control_flag)
        paymethodNumber = view.findViewById(R.id.paymethod_number)
        paymethodNumberOnly = view.findViewById(R.id.paymethod_number_only)
        paymethodExpdate = view.findViewById(R.id.paymethod_expdate)
        paymethodDivider = view.findViewById(R.id.paymethod_divider)
        paymethodNewCard = view.findViewById(R.id.paymethod_new_card)
        rateTextDivider = view.findViewById(R.id.rate_text_divider)
        paymethodChangeView = view.findViewById(R.id.paymethod_change)
        paymethodControlFlag.setImageDrawable(ReviewUtils.getDrawableForId(requireActivity(), R.drawable.ic_paymethod_change))
        sectorTitle = view.findViewById(R.id.sector_title)
        // The sector title shows only when the shared model holds more than one card. Its text
        // comes from the FeatureFlags sector equal to colorOverride, with the last match winning,
        // and keeps its inflated text if none matches.
        if (sharedViewModel.cardInfoByNumber.keys.size > 1) {
            for (item in FeatureFlags.getCardSector()) {
                val s = item.sector
                val listItem = sharedViewModel.colorOverride
                if (listItem != null && s == listItem) {
                    sectorTitle.setText(item.name)
                }
            }
            sectorTitle.visibility = View.VISIBLE
        } else {
            sectorTitle.visibility = View.GONE
        }
        cardName = view.findViewById(R.id.card_title_name)
        cardNumber = view.findViewById(R.id.card_title_number)
        rateText = view.findViewById(R.id.rate_text)
        warningText = view.findViewById(R.id.warning_text)
        rememberCheckBox = view.findViewById(R.id.remember_checkbox)
        checkBoxDivider = view.findViewById(R.id.remember_checkbox_divider)
        payText = view.findViewById(R.id.pay_text)
        priceText = view.findViewById(R.id.price_text)
        if (!sharedViewModel.isEditing) {
            paymethodChangeView.setOnClickListener(PaymethodActionListener(this, 0))
        }
        // Each !! below throws if the shared model lacks an operation or amount, and any exception
        // in this block lands in the catch.
        try {
            rememberCheckBox.setOnCheckedChangeListener(CheckedChangeListener(this, 0))
            val intRef = sharedViewModel.lastIndex
            cardNumber.text = (SecureSettings.formatCardNumber(sharedViewModel.stateNumber, intRef, false) as String?)
            val nonNullDisplayName = sharedViewModel.displayName
            if (nonNullDisplayName != null && nonNullDisplayName.length != 0) {
                cardName.text = (sharedViewModel.displayName as String?)
            } else {
                cardName.visibility = View.GONE
            }
            val operation = sharedViewModel.selectedOperation!!
            rateText.text = (operation.description as String?)
            val selectedOperation = sharedViewModel.selectedOperation!!
            // Type 1 gives the buy label and shows the warning; any other type gives the top-up
            // label. A positive amount then replaces either with the pay label.
            if (selectedOperation.type == 1) {
                warningText.visibility = View.VISIBLE
                payText.text = (this.getString(R.string.pay_button_buy) as String?)
            } else {
                warningText.visibility = View.GONE
                payText.text = (this.getString(R.string.pay_button_top_up) as String?)
            }
            if (sharedViewModel.pendingColor!! > 0) {
                payText.text = (this.getString(R.string.pay_button_pay) as String?)
            }
            // The amount is divided by 100 and shown with a rouble sign, so 4550 gives 45.5 ₽ and
            // 4500 gives 45 ₽.
            priceText.text = (
                amountFormat.format(sharedViewModel.pendingColor!!.toFloat() / 100.0f)
                    .toString() + " ₽"
            )
            // A zero or negative amount hides every pay-method control and the remember checkbox.
            if (sharedViewModel.pendingColor!! <= 0) {
                paymethodControlFlag.visibility = View.GONE
                paymethodChangeView.visibility = View.GONE
                paymethodView.visibility = View.GONE
                rateTextDivider.visibility = View.GONE
                checkBoxDivider.visibility = View.GONE
                rememberCheckBox.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Recovery clears the selection in the shared model and returns to transport-card
            // selection; if that also throws, the splash screen is shown. Both paths cast the host
            // to NewMainActivity.
            try {
                val model = sharedViewModel
                model.colorOverride = null
                model.selectedOperation = null
                model.pendingColor = null
                (requireActivity() as NewMainActivity).selectTransportCard()
            } catch (e2: Exception) {
                (requireActivity() as NewMainActivity).showSplash()
            }
        }
        // Pay taps go to PaymethodActionListener with code 1, and change-method taps use code 0.
        // Each purchase LiveData gets a CardEventObserver with its own code from 0 to 3, all tied
        // to the view lifecycle.
        payText.setOnClickListener(PaymethodActionListener(this, 1))
        purchaseViewModel.isProcessing.observe(viewLifecycleOwner, CardEventObserver(this, 0))
        purchaseViewModel.errorText.observe(viewLifecycleOwner, CardEventObserver(this, 1))
        purchaseViewModel.price.observe(viewLifecycleOwner, CardEventObserver(this, 2))
        purchaseViewModel.isPurchased.observe(viewLifecycleOwner, CardEventObserver(this, 3))
        // In edit mode the remember checkbox and new-card label are hidden last, overriding
        // anything set above, and the checkbox is unchecked.
        if (sharedViewModel.isEditing) {
            checkBoxDivider.visibility = View.GONE
            rememberCheckBox.visibility = View.GONE
            rememberCheckBox.isChecked = false
            paymethodNewCard.visibility = View.GONE
            checkBoxDivider.visibility = View.GONE
        }
        this.setHasOptionsMenu(true)
        return view
    }

    /**
     * Clones the inflater with its context wrapped in app.hilt.FragmentContextWrapper bound to
     * this fragment, so views inflated with it receive that wrapper as their context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(app.hilt.FragmentContextWrapper(inflater, this))
    }

    /**
     * A repeat attach must reach the same activity as the existing wrapper, or checkState throws
     * with the message below. After the check it repeats the one-time setup of the other onAttach,
     * and the injected flag keeps that from running twice.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.",
        )
        initComponentContext()
        if (!injected) {
            injected = true
            (generatedComponent() as PermissionResultListener).javaClass
        }
    }
}
