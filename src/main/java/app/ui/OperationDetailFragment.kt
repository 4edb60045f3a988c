/*
 * Shows the details of one card operation: sector, formatted card number, card background color,
 * amount, date, a status title, an explanatory solution text and an optional action button. The
 * operation comes from the constructor or, when that is null, is loaded by itemIndex through
 * OperationFragmentViewModel. bindOperation then maps the operation's status, mode, type and
 * format codes to strings and visibility. Card colors are read from two activity-scoped view
 * models. onAttach creates the wrapped context and the component; onCreateView must run before
 * bindOperation, which writes to the lateinit views.
 */
package app.ui

import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.generated.GeneratedComponentManager
import app.analytics2.AppState
import app.analytics2.DateFormats
import app.analytics2.FeatureFlags
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.log.ErrorLogger
import app.review.ReviewUtils
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel
import ru.cyvezo.transport.fragment.OperationFragmentViewModel
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import a.CoroutineLauncher
import dagger.hilt.internal.Preconditions
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * itemIndex is used only when operationItem is null; sourceTag and isNewMain steer the home-button
 * navigation in onOptionsItemSelected.
 */
class OperationDetailFragment(
    val itemIndex: Int,
    val operationItem: OperationItem?,
    val sourceTag: String?,
    val isNewMain: Boolean
): Fragment(),
    GeneratedComponentManager {
    /** The fragment manager recreates fragments (rotation, process restore) through this one. */
    constructor() : this(0, null, null, false)


    /**
     * These are assigned in onCreateView; calling bindOperation before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sectorImage: ImageView
    lateinit var sectorName: TextView
    lateinit var cardNumber: TextView
    lateinit var date: TextView
    lateinit var amount: TextView
    lateinit var status: TextView
    lateinit var cardColor: FrameLayout
    lateinit var description: TextView
    lateinit var statusTitle: TextView
    lateinit var solution: TextView
    lateinit var button: Button

    var componentContext: FragmentContextWrapper? = null

    var contextReady = false

    /**
     * Volatile, so the unsynchronized first null check in generatedComponent sees a manager that
     * another thread has finished publishing under componentLock.
     */
    @Volatile
    var componentManager: ActivityComponentManager? = null

    val componentLock = Any()

    var componentInjected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentContext()
        if (!componentInjected) {
            componentInjected = true
            val generatedComponent = generatedComponent()
            // Only the component's type is checked.
            generatedComponent as BottomSheetStateListener2
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val componentContext = componentContext
        // A wrapper made for a different activity fails here; a null wrapper, or one that unwraps
        // to this same activity, passes.
        Preconditions.checkState(
            componentContext == null ||
                    ActivityComponentManager.unwrapContext(componentContext) === activity,
            "onAttach called multiple times with different Context! Hilt" +
                    " Fragments should not be retained."
        )
        initComponentContext()
        if (!componentInjected) {
            componentInjected = true
            val generatedComponent = generatedComponent()
            // Only the component's type is checked.
            generatedComponent as BottomSheetStateListener2
        }
    }

    fun initComponentContext() {
        if (componentContext == null) {
            componentContext =
                    FragmentContextWrapper(super.getContext(), this)
            contextReady =
                    kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        // Inflate directly onto the FragmentContextWrapper.
        val baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return baseLayoutInflater.cloneInContext(
            FragmentContextWrapper(baseLayoutInflater, this)
        )
    }

    /**
     * Double-checked locking: at most one ActivityComponentManager is created per fragment, and
     * the lock is taken only while it is still null.
     */
    override fun generatedComponent(): Any? {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager =
                        ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * viewModel lives as long as this fragment; the other two are scoped to the host activity, so
     * they share state with that activity's other fragments.
     */
    private val viewModel: OperationFragmentViewModel by viewModels()
    private val favoriteCardsViewModel: FavoriteCardsViewModel by activityViewModels()
    private val virtualCardViewModel: VirtualCardViewModel by activityViewModels()
    /**
     * Locale.US keeps the decimal separator a dot on every device, and "#.##" shows at most two
     * decimals with no trailing zeros.
     */
    val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_operation_detail, container, false)
        sectorImage = view.findViewById(R.id.sector_image)
        sectorName = view.findViewById(R.id.sector_name)
        cardNumber = view.findViewById(R.id.card_number)
        date = view.findViewById(R.id.date_detail)
        amount = view.findViewById(R.id.amount_detail)
        status = view.findViewById(R.id.status_detail)
        cardColor = view.findViewById(R.id.card_image_bg)
        description = view.findViewById(R.id.description_detail)
        statusTitle = view.findViewById(R.id.login_title)
        solution = view.findViewById(R.id.solution)
        button = view.findViewById(R.id.button2)
        view.findViewById<View>(R.id.loading)

        // The observers are tied to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and registered again on the next onCreateView; only their integer argument
        // differs.
        viewModel.isLoading.observe(
            viewLifecycleOwner,
            FastPayObserver(this, 0)
        )
        viewModel.operationDetails.observe(
            viewLifecycleOwner,
            FastPayObserver(this, 1)
        )
        viewModel.operations.observe(viewLifecycleOwner, FastPayObserver(this, 2))

        // An item passed in is shown at once. Otherwise loadOperationAsync runs in viewModelScope,
        // so a fragment recreated through the no-argument constructor loads index 0.
        if (operationItem != null)
            bindOperation(operationItem)
        else
            viewModel.viewModelScope.launch { loadOperationAsync(viewModel, itemIndex) }

        // This is needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true)
        return view
    }

    override fun getContext(): Context? {
        return if (super.getContext() == null && !contextReady) {
            null
        } else {
            initComponentContext()
            componentContext
        }
    }

    /**
     * viewModels() without an explicit factory uses this property, so OperationFragmentViewModel
     * is built by the factory that ReviewUtils returns for this fragment and the default factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() =
        ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)

    /**
     * number is the raw card number used for the color lookups; number_ is the formatted one that
     * is displayed and length-checked.
     */
    fun bindOperation(item: OperationItem) {
        val number = item.number
        val sector = item.sector
        val number_ = SecureSettings.formatCardNumber(item.number, item.mode, false)
        // The sector views appear only when more than one card sector is configured; with zero or
        // one, both are hidden.
        if (FeatureFlags.getCardSector().size > 1) {
            val name: String?
            name = FeatureFlags.getCardSector().find { it.sector == sector }?.name
            sectorName.text = name
            try {
                // Builds a name such as ic_transaction_history_sector_3 for sector 3 and looks it
                // up among this app's drawables.
                val id = resources.getIdentifier(
                    "ic_transaction_history_sector_${sector}",
                    "drawable",
                    requireContext().packageName
                )

                // getIdentifier returns 0 when no such resource exists; throwing sends that case
                // to the same sector 0 fallback as a failed lookup.
                if (id == 0) throw Exception()

                sectorImage.setImageResource(
                    id
                )
            } catch (e: Exception) {
                sectorImage.setImageResource(R.drawable.ic_transaction_history_sector_0)
            }
            // A formatted number longer than 16 characters hides only the image; the name stays
            // visible.
            if (number_.length > 16) {
                sectorImage.visibility = View.GONE
            } else {
                sectorImage.visibility = View.VISIBLE
            }
            sectorName.visibility = View.VISIBLE
        } else {
            sectorImage.visibility = View.GONE
            sectorName.visibility = View.GONE
        }
        // Mode 2 cards take their color from VirtualCardViewModel; every other mode takes it from
        // the saved favorite cards.
        cardColor.background = when {
            item.mode != 2 -> {
                // The last favorite with this number decides the color.
                val color =
                    (favoriteCardsViewModel.cardMessage.getValue() as List<FavoriteCardItem>? ?: emptyList()).findLast {
                        number == it.number }?.color ?: 0
                AppUtils.q(color)
            }
            else -> {
                // The cardNumbersByVid entry whose value has this number gives a key, which is
                // mapped through periodMapState and then profilesState to a color id that indexes
                // priceState. A null at any step, or any exception, yields null.
                val background = try {
                    val map = virtualCardViewModel.priceState.value
                    val color = if (map != null) {
                        map[virtualCardViewModel.profilesState.getValue()?.get(
                            virtualCardViewModel.periodMapState.value?.get(
                                (virtualCardViewModel.cardNumbersByVid.getValue() ?: hashMapOf())
                                    .entries.find { it.value.number == number }?.key
                            )
                        )?.color?.id]
                    } else null
                    color?.default
                } catch (_: Exception) { null }
                // When the result is null or empty, the color of findCardByNumber(number) is used
                // through AppUtils.s instead.
                if (!background.isNullOrEmpty()) {
                    AppUtils.r(background)
                } else {
                    val color = virtualCardViewModel.findCardByNumber(number).color
                    AppUtils.s(color)
                }
            }
        }
        cardNumber.text = number_
        status.text = if (item.type == 1)
            getString(R.string.refill_detail_status)
        else
            getString(R.string.payment_detail_status)
        // The amount is divided by 100, so 12345 shows as "123.45 ₽" and 1000 as "10 ₽".
        amount.text = df.format(item.amount / 100.0f) + " ₽"
        date.text = SecureSettings.reformatDate(item.created, DateFormats.f(), DateFormats.b())

        // Groups the status codes: 1 success, 0 in progress, 2–3 something wrong, 100–103 error,
        // 200–202 cancel; any other code falls back to a type-based label.
        statusTitle.text = when (item.status) {
            1 -> getString(R.string.operation_status_success_title)
            0 -> getString(R.string.operation_status_in_progress_title)
            2, 3 -> getString(R.string.operation_status_smth_wrong_title)
            100, 101, 102, 103 -> getString(R.string.operation_status_error_title)
            200, 201, 202 -> getString(R.string.operation_status_cancel_title)
            else -> if (item.type == 0) getString(R.string.payment_detail_status) else getString(R.string.refill_detail_status)
        }
        description.text = item.description

        // Each status has its own text, further split by mode, type, format, card sync and
        // AppState.h; an unlisted status leaves the text empty.
        solution.text = when(item.status) {
            // && binds tighter than ||, so this reads (format 0 and mode 0) or mode 3; a mode 3
            // item with status 1 always gets the done text.
            1 -> if (item.format == 0 && item.mode == 0 || item.mode == 3) getString(R.string.operation_solution_done)
            else if (FeatureFlags.isCardSyncEnabled())
                when (item.mode) {
                    2 -> getString(R.string.operation_status_completed_cobadge)
                    else ->
                        if (item.type == 0 && item.format == 1)
                            // Only 52 and 99 select the destroy variant, here and in the matching
                            // branches below.
                            when(AppState.h) {
                                52, 99 -> getString(R.string.operation_status_completed_external_destroy)
                                else -> getString(R.string.operation_status_completed_external)
                            }
                        else getString(R.string.operation_status_completed)
                }
            else when {
                // Without card sync, only type 0 with format 1 gets a refill text; everything else
                // gets the payment text.
                item.type == 0 && item.format == 1 -> when(AppState.h) {
                    52, 99 -> getString(R.string.operation_status_refill_cobrand_destroy)
                    else -> getString(R.string.operation_status_refill_cobrand)
                }
                else -> getString(R.string.operation_status_payment_cobrand)
            }
            0 -> getString(R.string.operation_status_in_progress)
            2 -> getString(R.string.operation_status_cancelled)
            3 -> getString(R.string.operation_status_declined)
            100 -> getString(R.string.operation_status_payment_recognition_error)
            101 -> getString(R.string.operation_status_refill_delivery_error)
            102 -> getString(R.string.operation_status_refill_turnstile_error)
            103 -> if (item.mode == 2) getString(R.string.operation_status_codet_blocked) else getString(R.string.operation_status_card_blocked)
            // Mode 3 gets the canceled-payment text. Otherwise the text depends on card sync; for
            // example, type 1 with format 0 and sync enabled gets the refill cobrand text.
            200 -> if (item.mode == 3) getString(when(AppState.h) {
                52, 99 -> R.string.operation_status_canceled_payment_destroy
                else -> R.string.operation_status_canceled_payment
            })
            else if (FeatureFlags.isCardSyncEnabled()) {
                if (item.type == 1 && item.format == 0)
                    getString(R.string.operation_status_refill_cobrand)
                else getString(when(AppState.h) {
                    52, 99 -> R.string.operation_status_canceled_refill_external_destroy
                    else -> R.string.operation_status_canceled_refill_external
                })
            } else getString(when(AppState.h) {
                52, 99 -> R.string.operation_status_refill_cobrand_destroy
                else -> R.string.operation_status_refill_cobrand
            })
            201 -> getString(if (item.mode == 2) R.string.operation_status_smth_wrong_codet else R.string.operation_status_smth_wrong)
            202 -> getString(R.string.operation_status_history_unavailable)
            else -> ""
        }
        // Among the mapped codes, 2..199 covers 2, 3 and 100–103, so only those titles are passed
        // with red_500 to ErrorLogger.applyTextColor.
        if (item.status in 2..199) ErrorLogger.applyTextColor(statusTitle, R.color.red_500)

        // Reads as (status 1 with mode 1 or format 1, and card sync on) or (status 200 and
        // canUseCardMode1); for example, status 1, mode 0, format 1 with sync shows the button.
        val show = item.status == 1 &&
                (item.mode == 1 || item.format == 1) && FeatureFlags.isCardSyncEnabled() ||
                item.status == 200 && FeatureFlags.canUseCardMode1()
        if (!show) button.visibility = View.GONE else {
            button.visibility = View.VISIBLE
            val title = when(item.status) {
                // Status 1 offers the to-card action when canUseCardMode1 is true or the card is
                // mode 2; status 200 always offers the sync action.
                1 -> if (FeatureFlags.canUseCardMode1() || item.mode == 2) getString(
                    R.string.operation_button_to_card) else  getString(R.string.operation_button_to_sync)
                else -> getString(R.string.operation_button_to_sync)
            }
            button.text = title
            button.setOnClickListener(ClickHandler2(3, this, item))
        }
        // This runs last, so when canUseCards is false the button is hidden whatever the checks
        // above decided.
        if (!FeatureFlags.canUseCards()) button.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The method always returns super's result, even when the home item is handled below.
        val isHandled = super.onOptionsItemSelected(item)

        when (item.itemId) {
            // Navigation runs only when sourceTag is null or empty; the casts assume the host
            // activity's type and throw ClassCastException otherwise.
            android.R.id.home -> if (sourceTag.isNullOrEmpty()) {
                if (App.appVisible) {
                    (activity as FastPayActivity).showLoadingScreen(true)
                } else {
                    // When the app is not visible, isNewMain leads to selectTransportCard or
                    // selectDefaultTab, depending on canUseCardMode1; otherwise it leads to
                    // openCardList.
                    if (isNewMain) {
                        if (FeatureFlags.canUseCardMode1())
                            (activity as NewMainActivity).selectTransportCard()
                        else
                            (activity as NewMainActivity).selectDefaultTab()
                    } else (activity as NewMainActivity).openCardList()
                }
            }
        }

        return isHandled
    }
}
