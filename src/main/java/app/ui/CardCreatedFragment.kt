/*
 * Shows the confirmation screen for a newly created card, using data from the activity-scoped
 * SharedCardInfoViewModel. onCreateView fills in the card name, the formatted card number and the
 * created operation's id. It then starts an animated timer drawable and a CountdownTimer that
 * share a counter with this fragment. onDestroyView stops both. The rest is Hilt-style plumbing: a
 * context wrapper created once, a lazily built component guarded by double-checked locking, and
 * one-time injection on the first onAttach.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.analytics2.SecureSettings
import app.main.TransportCardFragment
import app.review.ReviewUtils
import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import dagger.hilt.internal.Preconditions
import ru.cyvezo.transport.R

class CardCreatedFragment : Fragment(), app.generated.GeneratedComponentManager {
    lateinit var cardNameView: TextView

    lateinit var operationView: TextView

    lateinit var dateView: TextView

    /**
     * Set when the wrapper is first built; lets getContext hand out the wrapper even when the base
     * context is null.
     */
    var contextReady = false

    /**
     * Built only once by injectContextIfNeeded; getContext returns this wrapper instead of the
     * base context.
     */
    var componentManager: app.hilt.FragmentContextWrapper? = null

    /**
     * Volatile so the unsynchronized first check in generatedComponent sees a holder fully
     * published by another thread.
     */
    @Volatile
    var componentHolder: app.hilt.ActivityComponentManager? = null

    val lock = Object()

    /**
     * Shared by both onAttach overloads, so the component is requested and cast only on the first
     * attach.
     */
    var injected = false

    /**
     * Resolved on first access through requireSharedViewModel; the three lambdas differ only by
     * their index argument.
     */
    val viewModelLazy: Lazy<SharedCardInfoViewModel> = appupdate.ViewModelLazy(SharedCardInfoViewModel::class, CreatedCardViewModelLambda(this, 0), CreatedCardViewModelLambda(this, 2), CreatedCardViewModelLambda(this, 1))

    lateinit var timerImage: ImageView

    lateinit var animTimer: AnimatedVectorDrawableCompat

    /**
     * Nullable because it is assigned only in onCreateView; cancelTimer tolerates the null case.
     */
    var timer: CountdownTimer? = null

    fun injectContextIfNeeded() {
        if (componentManager == null) {
            componentManager = app.hilt.FragmentContextWrapper(super.getContext(), this)
            contextReady = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun generatedComponent(): Any {
        // Double-checked locking: the lock is taken only while the holder is still null, and the
        // second check stops a racing thread from creating a second holder.
        if (componentHolder == null) {
            synchronized(lock) {
                if (componentHolder == null) componentHolder = app.hilt.ActivityComponentManager(this@CardCreatedFragment)
            }
        }
        return componentHolder!!.generatedComponent()
    }

    override fun getContext(): Context? {
        // Before attachment, with no base context and no earlier readiness, this returns null like
        // a plain Fragment; otherwise the wrapper is created if needed.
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
            // The result is discarded; the cast throws ClassCastException if the component does
            // not implement MarkerContract12.
            generatedComponent() as MarkerContract12
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val cm = componentManager
        // Throws IllegalStateException when a wrapper already exists but wraps a different
        // activity, which happens when the fragment is attached again to a new activity.
        Preconditions.checkState(cm == null || app.hilt.ActivityComponentManager.unwrapContext(cm) === activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        injectContextIfNeeded()
        if (!injected) {
            injected = true
            generatedComponent() as MarkerContract12
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val fragmentView = inflater.inflate(R.layout.fragment_card_created, container, false)
        cardNameView = fragmentView.findViewById<View>(R.id.card_created_name) as TextView
        var displayName = requireSharedViewModel().displayName
        // An empty display name hides the view entirely instead of showing a blank line.
        if (displayName.length > 0) {
            cardNameView.text = requireSharedViewModel().displayName
        } else {
            cardNameView.visibility = View.GONE
        }
        dateView = fragmentView.findViewById<View>(R.id.created_date) as TextView
        timerImage = fragmentView.findViewById<View>(R.id.timer_image) as ImageView
        val cardNumberView = fragmentView.findViewById<View>(R.id.card_created_number) as TextView
        val formattedCardNumber = SecureSettings.formatCardNumber(requireSharedViewModel().stateNumber, requireSharedViewModel().lastIndex, false)
        cardNumberView.text = formattedCardNumber
        val opTextView = fragmentView.findViewById<View>(R.id.created_operation_text) as TextView

        // Stays empty if anything fails, including a null createdOperation hitting the !!; the
        // operation line is then blank. For example, id 42 is substituted into the
        // card_created_operation format string.
        var verb = ""
        try {
            val string = getString(R.string.card_created_operation)
            val operation = requireSharedViewModel().createdOperation
            val operationId = operation!!.id.toString()
            verb = String.format(string, operationId)
        } catch (e: Exception) {
        }
        opTextView.text = verb

        val closeButton = fragmentView.findViewById<View>(R.id.close_button) as TextView
        closeButton.setOnClickListener(ClickDispatcher2(this, 6))
        val activity = requireActivity()
        // The !! throws if the drawable resource cannot be created.
        animTimer = AnimatedVectorDrawableCompat.create(activity, R.drawable.avd_card_timer)!!
        timerImage.setImageDrawable(animTimer)

        // Wrapped in a Ref so CountdownTimer works on the same mutable counter created here,
        // starting at 14.
        val elapsed = Ref.LongRef()
        elapsed.element = 14
        operationView = fragmentView.findViewById<View>(R.id.created_operation_status) as TextView
        timer = CountdownTimer(elapsed, this).apply {
            start()
        }
        animTimer.start()

        // When the app is not visible, the parent must be a TransportCardFragment; otherwise the
        // host must be a FastPayActivity. A different type makes the cast throw.
        if (!App.appVisible) {
            val parentFragment = requireParentFragment()
            (parentFragment as TransportCardFragment).hideLoader()
        } else {
            (requireActivity() as FastPayActivity).resetVirtualCard()
        }
        return fragmentView
    }

    override fun onDestroyView() {
        // Cancels the timer and stops the animation before the view is torn down. animTimer must
        // have been set in onCreateView.
        cancelTimer()
        animTimer.stop()
        super.onDestroyView()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val defaultInflater = super.onGetLayoutInflater(savedInstanceState)
        // Inflates views with the wrapped context, so they see the same context as getContext.
        return defaultInflater.cloneInContext(app.hilt.FragmentContextWrapper(defaultInflater, this))
    }

    fun requireSharedViewModel(): SharedCardInfoViewModel {
        return viewModelLazy.value
    }

    fun cancelTimer() {
        try {
            // Exceptions are swallowed, including the NullPointerException raised when no timer
            // was ever started.
            timer!!.cancel()
        } catch (e: Exception) {
        }

    }
}
