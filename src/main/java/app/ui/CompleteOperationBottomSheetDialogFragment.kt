/*
 * Shows a bottom sheet that confirms a finished card operation. onCreateView picks the title, the
 * title colour and the message from operationTypeId, and puts the quantity into the message when
 * it is positive. With a positive quantity and both FeatureFlags checks passing, the covering
 * click view gets a CardBalanceClickListener that carries a different integer for each case. On
 * dismissal it reads cardController's sectorInfoCache, sectorInfos and checkResults for
 * operationIndex, and may post two ActiveOperationTask callbacks on the main looper, at 200 ms and
 * 15 s, before the base dismissal runs. The context, attach and inflater overrides route the
 * fragment's Context through one app.hilt.FragmentContextWrapper, and inject does its work at most
 * once per instance.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.core.AppHelper
import app.widgets.ViewStyles
import ru.cyvezo.transport.R
import dagger.hilt.internal.Preconditions

/**
 * All seven values come in through the constructor and are read later, in onCreateView and
 * onDismiss. operationIndex is the key for every lookup in cardController's sectorInfoCache,
 * sectorInfos and checkResults.
 */
class CompleteOperationBottomSheetDialogFragment(
    val operationIndex: Int, 
    val quantity: Int?, 
    val resultCode: Int?, 
    val subResultCode: Int?, 
    val operationPackType: Int?, 
    val operationTypeId: Int, 
    val cardController: CardBalanceFragment
) : BaseBottomSheetDialogFragment() {

    /**
     * These three views are assigned only in onCreateView, so reading them before the view exists
     * throws UninitializedPropertyAccessException.
     */
    lateinit var completeMessage: TextView
    lateinit var operationTitle: TextView
    lateinit var click: FrameLayout

    /**
     * Stays null until componentManager first runs, and after that the same wrapper is returned
     * for the life of the instance.
     */
    var componentContext: app.hilt.FragmentContextWrapper? = null
    /**
     * Once componentManager sets this to true, getContext keeps returning the wrapper even after
     * the base context has become null.
     */
    var contextUnwrapped = false
    /**
     * Makes inject idempotent, because both onAttach overloads call it during a single attach.
     */
    var injected = false

    /**
     * Returns null only while the base context is null and contextUnwrapped is false. Otherwise it
     * makes sure the wrapper exists, building it now if no attach has run yet, and returns the
     * wrapper instead of the base context.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextUnwrapped) {
            return null
        }
        componentManager()
        return componentContext
    }

    public override fun inject() {
        if (!injected) {
            injected = true
            generatedComponent() as CompleteOperationInjector
        }
    }

    /**
     * Builds the wrapper only on the first call, so a later call keeps the first wrapper even if
     * the base context has changed. onAttach(Activity) checks for that mismatch.
     */
    fun componentManager() {
        if (componentContext == null) {
            componentContext = app.hilt.FragmentContextWrapper(super.getContext(), this)
            contextUnwrapped = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        // super must run first so that super.getContext() is non-null when componentManager wraps
        // it.
        super.onAttach(context)
        componentManager()
        inject()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false, so the returned root is attached by the dialog machinery and not
        // by this call.
        val root = inflater.inflate(R.layout.fragment_complete_operation, container, false)
        completeMessage = root.findViewById(R.id.completeMessage)
        operationTitle = root.findViewById(R.id.operationTitle)
        click = root.findViewById(R.id.click_cover)

        // Example: type 2 with quantity 3 formats complete_op2_message_quantity with 3 and uses
        // complete_op23_title in the primary colour. With quantity null or 0 it shows
        // complete_op2_message unformatted.
        when (operationTypeId) {
            1 -> {
                completeMessage.text = if (quantity != null && quantity > 0) 
                    java.lang.String.format(getString(R.string.complete_op1_message_quantity), quantity) 
                else getString(R.string.complete_op1_message)

                operationTitle.text = getString(R.string.complete_op1_title)
                ViewStyles.applyColor(operationTitle, R.color.operation_title_secondary)

                // If any of these checks fails, no click listener is set on the cover view in this
                // method.
                if (quantity != null && quantity > 0 && FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                    click.setOnClickListener(CardBalanceClickListener(this, 4))
                }
                
                // Counts successful writes once per process for the review prompt
                try {
                    if (!AppUtils.reviewPrompted) {
                        // The default of 0 means the first stored value is 1. Mode 0 is
                        // Context.MODE_PRIVATE, and commit writes synchronously on the calling
                        // thread. Any exception in this block is caught and dropped, so view
                        // creation still completes.
                        val newCount = AppHelper.getAppContext().getSharedPreferences("review_status", 0).getInt("success-writing-count", 0) + 1
                        val edit = AppHelper.getAppContext().getSharedPreferences("review_status", 0).edit()
                        edit.putInt("success-writing-count", newCount)
                        edit.commit()
                        // Setting the flag last means a failed read or write leaves it false, and
                        // a later type-1 sheet tries again.
                        AppUtils.reviewPrompted = true
                    }
                } catch (e: Exception) {}
            }
            2 -> {
                completeMessage.text = if (quantity != null && quantity > 0) 
                    java.lang.String.format(getString(R.string.complete_op2_message_quantity), quantity) 
                else getString(R.string.complete_op2_message)

                // Types 2 and 3 share this title and colour and differ only in message strings and
                // listener argument.
                operationTitle.text = getString(R.string.complete_op23_title)
                ViewStyles.applyColor(operationTitle, R.color.operation_title_primary)

                if (quantity != null && quantity > 0 && FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                    click.setOnClickListener(CardBalanceClickListener(this, 0))
                }
            }
            3 -> {
                completeMessage.text = if (quantity != null && quantity > 0) 
                    java.lang.String.format(getString(R.string.complete_op3_message_quantity), quantity) 
                else getString(R.string.complete_op3_message)

                operationTitle.text = getString(R.string.complete_op23_title)
                ViewStyles.applyColor(operationTitle, R.color.operation_title_primary)

                if (quantity != null && quantity > 0 && FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                    click.setOnClickListener(CardBalanceClickListener(this, 1))
                }
            }
            
            9 -> {
                completeMessage.text = if (quantity != null && quantity > 0) 
                    java.lang.String.format(getString(R.string.complete_op9_message_quantity), quantity) 
                else getString(R.string.complete_op9_message)

                operationTitle.text = getString(R.string.complete_op9_title)
                ViewStyles.applyColor(operationTitle, R.color.operation_title_primary)

                if (quantity != null && quantity > 0 && FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                    click.setOnClickListener(CardBalanceClickListener(this, 2))
                }
            }
            
            10 -> {
                // Example: subResultCode 3 with operationPackType 1 still takes the quantity
                // branch, while subResultCode 3 with pack type 0 shows complete_op10_message_other
                // whatever the quantity.
                val message = if (subResultCode == 1 || subResultCode == 2 || operationPackType == 1) {
                    if (quantity != null && quantity > 0) 
                        java.lang.String.format(getString(R.string.complete_op10_message_quantity), quantity) 
                    else getString(R.string.complete_op10_message)
                } else getString(R.string.complete_op10_message_other)

                completeMessage.text = message
                operationTitle.text = getString(R.string.complete_op10_title)
                ViewStyles.applyColor(operationTitle, R.color.operation_title_primary)

                if (quantity != null && quantity > 0 && FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                    click.setOnClickListener(CardBalanceClickListener(this, 3))
                }
            }
            
            17 -> {
                completeMessage.text = if (quantity != null && quantity > 0) 
                    java.lang.String.format(getString(R.string.complete_op17_message_quantity), quantity) 
                else getString(R.string.complete_op17_message)

                operationTitle.text = getString(R.string.complete_op17_title)
                ViewStyles.applyColor(operationTitle, R.color.operation_title_secondary)

                if (quantity != null && quantity > 0 && FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                    click.setOnClickListener(CardBalanceClickListener(this, 5))
                }
            }
            
            18 -> {
                // This exact combination shows complete_op18_done before quantity is looked at.
                // Every other combination goes to the four-way split by quantity and by card sync.
                val message = if (resultCode == 1 && subResultCode == 0 && operationPackType == 0) {
                    getString(R.string.complete_op18_done)
                } else {
                    if (quantity != null && quantity > 0) {
                        if (FeatureFlags.isCardSyncEnabled()) {
                            when {
                                // && binds tighter than ||, so this reads as subResultCode 0, or
                                // subResultCode 1 together with pack type 1. Example: resultCode
                                // 0, subResultCode 1, pack type 0 falls to the other string.
                                resultCode == 0 && (subResultCode == 0 || subResultCode == 1 && operationPackType == 1) -> {
                                    // stateCode 52 or 99 swaps in the cobrand variant of the
                                    // matching string.
                                    if (AppState.stateCode == 52 || AppState.stateCode == 99) 
                                        getString(R.string.complete_op18_quantity_sync_cobrand) 
                                    else getString(R.string.complete_op18_quantity_sync)
                                }
                                else -> getString(R.string.complete_op18_quantity_sync_other)
                            }
                        } else {
                            when {
                                resultCode == 0 && (subResultCode == 0 || subResultCode == 1 && operationPackType == 1) -> {
                                    if (AppState.stateCode == 52 || AppState.stateCode == 99) 
                                        getString(R.string.complete_op18_quantity_cobrand) 
                                    else getString(R.string.complete_op18_quantity)
                                }
                                else -> getString(R.string.complete_op18_quantity_other)
                            }
                        }.let { java.lang.String.format(it, quantity) }
                    } else {
                        if (FeatureFlags.isCardSyncEnabled()) {
                            when {
                                resultCode == 0 && (subResultCode == 0 || subResultCode == 1 && operationPackType == 1) -> {
                                    if (AppState.stateCode == 52 || AppState.stateCode == 99) 
                                        getString(R.string.complete_op18_sync_cobrand) 
                                    else getString(R.string.complete_op18_sync)
                                }
                                else -> getString(R.string.complete_op18_sync_other)
                            }
                        } else {
                            when {
                                resultCode == 0 && (subResultCode == 0 || subResultCode == 1 && operationPackType == 1) -> {
                                    if (AppState.stateCode == 52 || AppState.stateCode == 99) 
                                        getString(R.string.complete_op18_cobrand) 
                                    else getString(R.string.complete_op18_done)
                                }
                                else -> getString(R.string.complete_op18_other)
                            }
                        }.let { java.lang.String.format(it, quantity) }
                    }
                }

                completeMessage.text = message
                operationTitle.text = getString(R.string.complete_op18_title)
                ViewStyles.applyColor(operationTitle, R.color.operation_title_secondary)

                if (quantity != null && quantity > 0 && FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                    click.setOnClickListener(CardBalanceClickListener(this, 6))
                }
            }
            
            else -> {
                // Unlisted types reuse the type-1 text and colour, but pass 7 to the listener and
                // skip the review counter.
                completeMessage.text = if (quantity != null && quantity > 0) 
                    java.lang.String.format(getString(R.string.complete_op1_message_quantity), quantity)
                else getString(R.string.complete_op1_message)

                operationTitle.text = getString(R.string.complete_op1_title)
                ViewStyles.applyColor(operationTitle, R.color.operation_title_secondary)

                if (quantity != null && quantity > 0 && FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                    click.setOnClickListener(CardBalanceClickListener(this, 7))
                }
            }
        }

        return root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The block runs when the cache holds true or has no entry (null). Writing false then
        // sends any later dismissal for the same index straight to super.onDismiss.
        val operationState = cardController.sectorInfoCache.get(operationIndex)
        if (operationState != false) {
            cardController.sectorInfoCache.put(operationIndex, false)
            val sectorInfo = cardController.sharedViewModel.sectorInfos.get(operationIndex)
            if (sectorInfo != null) {
                val status = sectorInfo.operationStatus
                // The status must be exactly 1. A null or any other value just dismisses.
                if (status != null && status == 1) {
                    // The !! throws NullPointerException if checkResults has no entry for an index
                    // whose status is 1.
                    val checkResult = cardController.sharedViewModel.checkResults.get(operationIndex)!!
                    val cardOptions = checkResult.options
                    // Follow-up tasks are considered only when sync equals 1 and an
                    // activeOperation is present.
                    if (cardOptions != null && cardOptions.sync == 1) {
                        val checkResult2 = cardController.sharedViewModel.checkResults.get(operationIndex)!!
                        val cardOptions2 = checkResult2.options
                        if (cardOptions2?.activeOperation != null) {
                            val sectorInfo2 = cardController.sharedViewModel.sectorInfos.get(operationIndex)
                            if (sectorInfo2 == null) {
                                // Both tasks are posted before super.onDismiss. The two
                                // constructors take the same arguments in opposite order and fire
                                // 200 ms and 15000 ms later. Every branch of this method calls
                                // super.onDismiss exactly once.
                                Handler(Looper.getMainLooper()).postDelayed(ActiveOperationTask(cardController, operationIndex), 200L)
                                Handler(Looper.getMainLooper()).postDelayed(ActiveOperationTask(operationIndex, cardController), 15000L)
                                super.onDismiss(dialog)
                            } else {
                                val checkResult3 = cardController.sharedViewModel.checkResults.get(operationIndex)!!
                                val cardOptions3 = checkResult3.options!!
                                val activeOperation = cardOptions3.activeOperation!!
                                val activeOperationId = activeOperation.id
                                val operationId = sectorInfo2.operationId
                                // The card already reports this operation as active: nothing to follow up
                                if (operationId != null && activeOperationId == operationId) {
                                    super.onDismiss(dialog)
                                } else {
                                    Handler(Looper.getMainLooper()).postDelayed(ActiveOperationTask(cardController, operationIndex), 200L)
                                    Handler(Looper.getMainLooper()).postDelayed(ActiveOperationTask(operationIndex, cardController), 15000L)
                                    super.onDismiss(dialog)
                                }
                            }
                        } else {
                            super.onDismiss(dialog)
                        }
                    } else {
                        super.onDismiss(dialog)
                    }
                } else {
                    super.onDismiss(dialog)
                }
            } else {
                super.onDismiss(dialog)
            }
        } else {
            super.onDismiss(dialog)
        }
    }

    /**
     * The inflater is cloned around a wrapper, so views inflated through it see the wrapped
     * context rather than the bare host context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        val contextWrapper = app.hilt.FragmentContextWrapper(layoutInflater, this)
        return layoutInflater.cloneInContext(contextWrapper)
    }

    /**
     * In AndroidX Fragment, onAttach(Context) calls this overload when the host has an Activity.
     * So componentManager and inject usually run here first, and the later calls in
     * onAttach(Context) find them already done.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        // Preconditions.checkState throws IllegalStateException when an existing wrapper unwraps
        // to a different Activity than the one now being attached. That keeps a stale wrapper from
        // componentManager's build-once rule from being reused.
        Preconditions.checkState(wrapper == null || app.hilt.ActivityComponentManager.unwrapContext(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        componentManager()
        inject()
    }

    companion object {
        const val TAG = "CompleteOperationBottomSheetDialogFragment"
    }
}
