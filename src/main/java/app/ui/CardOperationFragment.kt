/*
 * Lists the operations available for the currently selected card, using the CardCheckResult stored
 * in SharedCardInfoViewModel under colorOverride. Only operations of type 1 are shown, through an
 * OperationsAdapter2 whose clicks go to ActionHandler. If reading the result or building the list
 * throws, the selection fields are cleared and the user is sent back to the card list, or home if
 * that also fails. Context wrapping, component creation and one-time injection follow the usual
 * Hilt fragment pattern.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.OperationsAdapter2
import app.analytics2.SecureSettings
import app.main.TransportCardFragment
import app.review.ReviewUtils
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardOperationItem
import dagger.hilt.internal.Preconditions
import ru.cyvezo.transport.R

class CardOperationFragment : Fragment(), app.generated.GeneratedComponentManager {
    lateinit var recyclerView: RecyclerView

    lateinit var adapter: OperationsAdapter2

    var clickHandled = false

    /**
     * Set when the wrapper is built; getContext relies on it when the base context is null.
     */
    var contextReady = false

    var componentManager: app.hilt.FragmentContextWrapper? = null

    /**
     * Volatile for the double-checked locking in generatedComponent.
     */
    @Volatile
    var componentHolder: app.hilt.ActivityComponentManager? = null

    val lock = Object()

    /**
     * Shared by both onAttach overloads, so injection happens only once.
     */
    var injected = false

    /** Set once an operation is picked, so a repeated tap does not navigate twice. */
    var initialized = false
    /**
     * Resolved lazily through requireSharedViewModel; the three lambdas differ only by their index
     * argument.
     */
    val viewModelLazy: Lazy<SharedCardInfoViewModel> = appupdate.ViewModelLazy(SharedCardInfoViewModel::class, ActivityViewModelLambda(this, 0), ActivityViewModelLambda(this, 2), ActivityViewModelLambda(this, 1))

    fun injectContextIfNeeded() {
        if (componentManager == null) {
            componentManager = app.hilt.FragmentContextWrapper(super.getContext() as Context?, this)
            contextReady = kotlin.jvm.internal.i_2.y(super.getContext() as Context?)
        }
    }

    override fun generatedComponent(): Any {
        if (componentHolder == null) {
            // The lock is taken only while the holder is still null; the inner check stops
            // concurrent callers from creating two holders.
            synchronized(lock) {
                if (componentHolder == null) componentHolder = app.hilt.ActivityComponentManager(this@CardOperationFragment)
            }
        }
        return componentHolder!!.generatedComponent()
    }

    override fun getContext(): Context? {
        // Returns null before attachment unless readiness was already recorded; otherwise it
        // creates and returns the wrapper.
        if (super.getContext() == null && !contextReady) return null
        injectContextIfNeeded()
        return componentManager
    }

    override val defaultViewModelProviderFactory get() = ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectContextIfNeeded()
        if (!injected) {
            injected = true
            // The cast throws ClassCastException if the component does not implement
            // PurchaseContinuation2; the value itself is unused.
            generatedComponent() as PurchaseContinuation2
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val cm = componentManager
        // Rejects reattachment to a different activity with an IllegalStateException.
        Preconditions.checkState(cm == null || app.hilt.ActivityComponentManager.unwrapContext(cm) === activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        injectContextIfNeeded()
        if (!injected) {
            injected = true
            generatedComponent() as PurchaseContinuation2
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val fragmentView = inflater.inflate(R.layout.fragment_card_operation, container, false)
        val operations = arrayListOf<CardOperationItem>()
        try {
            // A missing map entry makes the cast to the non-null type throw, and control goes to
            // the fallback below.
            val checkResult = requireSharedViewModel().checkResults[requireSharedViewModel().colorOverride] as CardCheckResult
            // Both !! operators throw on null options or a null operation list. For example,
            // operations of types 1, 2, 1 give a two-item list.
            for (opItem in checkResult.options!!.availableOperations!!) {
                if (opItem.type == 1) {
                    operations.add(opItem)
                }
            }
            val activity = requireActivity()
            var formattedCardNumber =
                SecureSettings.formatCardNumber(requireSharedViewModel().stateNumber, requireSharedViewModel().lastIndex, false)
            val displayName = requireSharedViewModel().displayName
            // Each of these reads looks up the same entry again; a null options throws into the
            // same fallback.
            val checkResult2 = requireSharedViewModel().checkResults[requireSharedViewModel().colorOverride] as CardCheckResult
            val mode = checkResult2.options!!.mode
            val checkResult3 = requireSharedViewModel().checkResults[requireSharedViewModel().colorOverride] as CardCheckResult
            val uid = checkResult3.options!!.uid
            val checkResult4 = requireSharedViewModel().checkResults[requireSharedViewModel().colorOverride] as CardCheckResult
            val image = checkResult4.options!!.image
            val checkResult5 = requireSharedViewModel().checkResults[requireSharedViewModel().colorOverride] as CardCheckResult
            val sector = checkResult5.options!!.sector
            adapter = OperationsAdapter2(activity, operations, formattedCardNumber, displayName)
            recyclerView = fragmentView.findViewById<View>(R.id.recycler_operations) as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(getActivity())
            recyclerView.adapter = adapter
            // Clicks on adapter items are routed to ActionHandler with index 0.
            adapter.listener = ActionHandler(this, 0)
        } catch (e: Exception) {
            // Clears colorOverride, selectedOperation and pendingColor so the card list starts
            // with no selection. If returning fails, for example because the host is not a
            // NewMainActivity, navigateHome is tried instead.
            try {
                val model = requireSharedViewModel()
                model.colorOverride = null
                model.selectedOperation = null
                model.pendingColor = null
                (requireActivity() as NewMainActivity).returnToCardList()
            } catch (e1: Exception) {
                (requireActivity() as NewMainActivity).navigateHome()
            }
        }
        // Runs after the fallback too. When visible, getActivity is cast, so a null or other
        // activity type throws here.
        if (!App.appVisible) {
            val parentFragment = requireParentFragment()
            (parentFragment as TransportCardFragment).hideLoader()
        } else {
            (getActivity() as FastPayActivity).resetVirtualCard()
        }
        setHasOptionsMenu(true)
        return fragmentView
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val defaultInflater = super.onGetLayoutInflater(savedInstanceState)
        // Clones the inflater so inflated views receive the wrapped context.
        return defaultInflater.cloneInContext(app.hilt.FragmentContextWrapper(defaultInflater, this))
    }

    fun requireSharedViewModel(): SharedCardInfoViewModel {
        return viewModelLazy.value
    }
}
