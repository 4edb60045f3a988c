/*
 * Drives an animated card-reading screen whose picture follows a small integer state held in
 * stateCard, which the shown class changes only inside setState. setState compares the new state
 * with the old one, posts CardStateRunnable tasks with numeric ids to the image views, and
 * finishes or restarts the card animations through finishCardAnimation and showSearchingAnimation.
 * onCreateView binds the views and eight animated vector drawables, subscribes seven view-model
 * streams, and starts an optional countdown. It then picks the searching or disabled picture from
 * the NFC adapter state. onResume re-checks NFC on every resume, and pendingNfcCheck decides
 * between falling back to the disabled picture and enabling foreground dispatch. The remaining
 * members wrap the fragment's context and build its component lazily for injection.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.nfc.NfcManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import kotlin.jvm.internal.i_2

import app.analytics2.MifareHelper
import dagger.hilt.internal.Preconditions
import app.core.AppHelper
import app.dispatch.UiTaskRunnable
import dagger.hilt.internal.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.review.ReviewUtils
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import app.main.TransportCardFragment
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.fragment.AttachCardFragmentViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

class CardReadFragment : Fragment(), GeneratedComponentManager<Any> {
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView
    /**
     * State codes stored in stateCard are 1 for read, -2 for error and -1 for disabled. setState
     * adds 0 for a removed card and reuses 1 for a detected one, so read and detected are the same
     * value.
     */
    val stateRead = 1
    val stateError = -2
    val stateDisabled = -1
    val attachCardViewModel by viewModels<AttachCardFragmentViewModel>()
    val sharedCardInfoViewModel by activityViewModels<SharedCardInfoViewModel>()
    val favoriteCardsViewModel by activityViewModels<FavoriteCardsViewModel>()

    var contextReady = false
    var isFirstLoad = true
    var lastStatus = -21
    /**
     * Starts at 0, the value setState uses for a removed card, so a first setState(0) is ignored;
     * that is why onCreateView calls showSearchingAnimation directly.
     */
    var stateCard = 0
    var cardId: String? = null
    /**
     * Stays null when the current operation gives no timeout. When it is set, setState posts extra
     * tasks and onCreateView starts a countdown of this many seconds.
     */
    var timeoutSeconds: Int? = null
    // Names the state runnables and animation callbacks use for the fields above.
    var initialized: Boolean
        get() = isFirstLoad
        set(value) { isFirstLoad = value }
    val currentState: Int get() = stateCard
    val lastPhase: Int get() = lastStatus
    val title: TextView get() = titleView
    val description: TextView get() = subtitleView
    val cardNumber: String? get() = cardId
    var countdownTimer: SessionTimer? = null
    /** Set by a first back press; a second press within the window leaves the screen. */
    var cardSeen = false
    lateinit var waveSlowImageView: ImageView
    lateinit var waveFastImageView: ImageView
    lateinit var phoneReadImageView: ImageView
    lateinit var phoneInImageView: ImageView
    lateinit var phoneInX2ImageView: ImageView
    lateinit var phoneOutImageView: ImageView
    lateinit var phoneErrorImageView: ImageView
    lateinit var phoneDisableImageView: ImageView
    lateinit var animWaveSlow: AnimatedVectorDrawableCompat
    lateinit var animWaveFast: AnimatedVectorDrawableCompat
    lateinit var animCardError: AnimatedVectorDrawableCompat
    lateinit var animCardRead: AnimatedVectorDrawableCompat
    lateinit var animCardInX2: AnimatedVectorDrawableCompat
    lateinit var animCardOut: AnimatedVectorDrawableCompat
    lateinit var animCardIn: AnimatedVectorDrawableCompat
    lateinit var animCardDisable: AnimatedVectorDrawableCompat
    lateinit var timerView: TextView
    lateinit var warningText: TextView

    /**
     * Each task posted here runs after setState returns, so by then stateCard already holds the
     * new value.
     */
    fun setState(state: Int) {
        // A call with the current state does nothing, so a repeated state never replays an
        // animation.
        if (stateCard != state) {
            val stateDetected = 1
            val stateRemoved = 0

            // The new state is matched against 0, 1, -2 and -1 in that order; any other value
            // matches no branch and leaves stateCard unchanged.
            when (state) {
                stateRemoved -> {
                    phoneInImageView.post(CardStateRunnable(this, id = 0))
                    if (timeoutSeconds != null) {
                        phoneInImageView.post(CardStateRunnable(this, id = 13))
                    }
                    phoneErrorImageView.post(CardStateRunnable(this, id = 14))

                    // The exit picture depends on the previous state, so stateCard must still hold
                    // the old value here; each branch stores the new value before it animates.
                    when (stateCard) {
                        // Coming from an error returns at once, so the disable and read checks
                        // below are skipped.
                        stateError -> {
                            stateCard = state
                            finishCardAnimation()
                            return
                        }

                        stateRead -> {
                            stateCard = state
                            finishCardAnimation()
                        }

                        else -> {
                            // Example: from disabled (-1), setState(0) lands here, stores 0 and
                            // restarts the searching picture.
                            stateCard = state
                            showSearchingAnimation()
                        }
                    }

                    // Stops the disable and read drawables that the removed-card picture no longer
                    // shows.
                    if (animCardDisable.isRunning) animCardDisable.stop()
                    if (animCardRead.isRunning) animCardRead.stop()
                }

                stateDetected -> {
                    phoneReadImageView.post(CardStateRunnable(this, id = 15))
                    if (timeoutSeconds != null) {
                        phoneReadImageView.post(CardStateRunnable(this, id = 16))
                    }

                    // Only a previous error or removed state is handled; stateCard is assigned
                    // inside each branch.
                    when (stateCard) {
                        stateError -> {
                            stateCard = state
                            phoneErrorImageView.post(CardStateRunnable(this, id = 1))
                        }

                        stateRemoved -> {
                            stateCard = state
                            // wait for a running card animation to finish
                            if (animCardOut.isRunning || animCardIn.isRunning || animCardInX2.isRunning) return
                            phoneOutImageView.post(CardStateRunnable(this, id = 2))
                        }
                    }
                }

                stateError -> {
                    // Posts tasks before and after storing the error. The last task (id 9) is
                    // posted only when no card-in or card-out animation is running; otherwise
                    // setState returns without it.
                    phoneErrorImageView.post(CardStateRunnable(this, id = 3))
                    if (timeoutSeconds != null) {
                        phoneErrorImageView.post(CardStateRunnable(this, id = 4))
                    }
                    if (animCardDisable.isRunning) {
                        phoneDisableImageView.post(CardStateRunnable(this, id = 5))
                    }

                    stateCard = state

                    if (animCardRead.isRunning) {
                        phoneReadImageView.post(CardStateRunnable(this, id = 6))
                    }
                    if (animCardOut.isRunning || animCardIn.isRunning || animCardInX2.isRunning) return
                    phoneErrorImageView.post(CardStateRunnable(this, id = 9))
                }

                stateDisabled -> {
                    // Posts ids 10, 11 (only with a timeout) and 12, and stores the state between
                    // the second and third post.
                    phoneDisableImageView.post(CardStateRunnable(this, id = 10))
                    if (timeoutSeconds != null) {
                        phoneDisableImageView.post(CardStateRunnable(this, id = 11))
                    }
                    stateCard = state
                    phoneDisableImageView.post(CardStateRunnable(this, id = 12))
                }
            }
        }

    }

    val sharedCardInfo: SharedCardInfoViewModel
        get() = sharedCardInfoViewModel

    var injectContext: FragmentContextWrapper? = null

    var contextInjected = false

    @Volatile
    var componentManager: ActivityComponentManager? = null

    val componentLock = Any()
    var fragmentInjected = false


    /**
     * Hands out the wrapper instead of the host's context. It returns null only when the host
     * context is absent and contextInjected is false.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextInjected) {
            return null
        }

        injectContextWrapper()
        return injectContext
    }

    override fun generatedComponent(): Any {
        // double-checked lazy creation of the component manager
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }

        // Every call after the first reuses the same manager.
        return componentManager!!.generatedComponent()
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ReviewUtils.getReviewViewModelFromFragment(
            this, super.defaultViewModelProviderFactory
        )

    /**
     * Builds the wrapper once and keeps it on later calls, which is why onAttach(Activity) checks
     * that it still wraps the attached activity.
     */
    fun injectContextWrapper() {
        if (injectContext == null) {
            injectContext = FragmentContextWrapper(super.getContext(), this)
            contextInjected = i_2.y(super.getContext())
        }
    }

    /**
     * Clearing pendingNfcCheck makes the next onResume take its foreground-dispatch path instead
     * of returning early.
     */
    fun resetToDisabled() {

        pendingNfcCheck = false
        setState(stateDisabled)

    }

    /**
     * Returns without changes while any card animation is running, so a card move is never cut
     * short.
     */
    fun finishCardAnimation() {

        if (animCardRead.isRunning || animCardInX2.isRunning || animCardIn.isRunning || animCardOut.isRunning) return
        // Starts the slow wave only when neither wave is animating, so a running wave is not
        // restarted.
        if (animWaveSlow.isRunning || animWaveFast.isRunning) {
        } else {
            waveSlowImageView.visibility = View.VISIBLE
            animWaveSlow.start()
        }
        phoneOutImageView.visibility = View.VISIBLE
        phoneInImageView.visibility = View.INVISIBLE
        phoneInX2ImageView.visibility = View.INVISIBLE
        phoneReadImageView.visibility = View.INVISIBLE
        phoneErrorImageView.visibility = View.INVISIBLE
        phoneDisableImageView.visibility = View.INVISIBLE
        animCardOut.start()
    }

    /**
     * Unlike finishCardAnimation, this checks no running animation and always restarts the slow
     * wave and card-in drawables.
     */
    fun showSearchingAnimation() {

        phoneInImageView.post(CardStateRunnable(this, id = 8))
        waveSlowImageView.visibility = View.VISIBLE
        animWaveSlow.start()
        phoneInImageView.visibility = View.VISIBLE
        animCardIn.start()
        waveFastImageView.visibility = View.INVISIBLE
        phoneOutImageView.visibility = View.INVISIBLE
        phoneInX2ImageView.visibility = View.INVISIBLE
        phoneReadImageView.visibility = View.INVISIBLE
        phoneErrorImageView.visibility = View.INVISIBLE
        phoneDisableImageView.visibility = View.INVISIBLE
    }

    /**
     * In androidx, super.onAttach(context) calls onAttach(Activity) when a host activity exists.
     * The wrapper and fragmentInjected are therefore usually set by then, and the block below is
     * skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectContextWrapper()
        if (!fragmentInjected) {
            fragmentInjected = true
            (generatedComponent() as FragmentComponentEntryPoint)

        }

        // The view model is activity-scoped, so this call reaches the same instance that other
        // fragments of the activity receive.
        favoriteCardsViewModel.setFavoritesOnly(false)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The wrapper is built once, so attaching to a different activity afterwards fails here
        // instead of keeping a wrapper around the old one.
        Preconditions.checkState(
            injectContext == null || ActivityComponentManager.unwrapContext(injectContext) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not"
                    + " be retained."
        )


        injectContextWrapper()

        if (!fragmentInjected) {
            fragmentInjected = true
            (generatedComponent() as FragmentComponentEntryPoint)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_card_read, container, false)


        // Read once per view creation from the activity-scoped shared view model.
        cardId = sharedCardInfo.stateNumber
        // keeps the previous timeout when there is no operation
        try {
            // A null or non-OperationItem value makes the cast throw, and the catch swallows it.
            val op = sharedCardInfo.cardLiveData.getValue()
            timeoutSeconds = (op as OperationItem).timeout
        } catch (e: Exception) {
        }



        // These observers use viewLifecycleOwner, so they detach when the view is destroyed and do
        // not pile up if onCreateView runs again. Each LiveDataObserver3 gets its own index, 0 to
        // 6.
        attachCardViewModel.balance.observe(
            viewLifecycleOwner, LiveDataObserver3(this, 0)
        )

        attachCardViewModel.cardState.observe(
            viewLifecycleOwner, LiveDataObserver3(this, 1)
        )

        attachCardViewModel.success
            .observe(viewLifecycleOwner, LiveDataObserver3(this, 2))

        attachCardViewModel.cards
            .observe(viewLifecycleOwner, LiveDataObserver3(this, 3))

        attachCardViewModel.error
            .observe(viewLifecycleOwner, LiveDataObserver3(this, 4))

        attachCardViewModel.message
            .observe(viewLifecycleOwner, LiveDataObserver3(this, 5))

        attachCardViewModel.loading
            .observe(viewLifecycleOwner, LiveDataObserver3(this, 6))


        timerView = view.findViewById(R.id.textViewTimer)
        warningText = view.findViewById(R.id.imageWarning)

        if (timeoutSeconds != null) {
            // The seconds are widened to Long before multiplying. For example, 30 gives 30000 ms,
            // and a very large timeout cannot overflow Int.
            countdownTimer = SessionTimer(
                this,
                (timeoutSeconds!!).toLong() * 1000L

            )


        }

        // the countdown runs only when the operation has a timeout
        if (timeoutSeconds != null) {
            countdownTimer?.start()
        } else {
            // Without a timeout, the timer text is removed from layout and the warning is hidden
            // but still takes its space.
            timerView.visibility = View.GONE
            warningText.visibility = View.INVISIBLE
        }

        waveSlowImageView = view.findViewById(R.id.waveSlowImageView)
        waveFastImageView = view.findViewById(R.id.waveFastImageView)
        phoneReadImageView = view.findViewById(R.id.readImageView)
        phoneInImageView = view.findViewById(R.id.phoneInImageView)
        phoneInX2ImageView = view.findViewById(R.id.phoneInX2ImageView)
        phoneOutImageView = view.findViewById(R.id.phoneOutImageView)
        phoneErrorImageView = view.findViewById(R.id.errorImageView)
        phoneDisableImageView = view.findViewById(R.id.disableImageView)
        titleView = view.findViewById(R.id.titleTextView)
        subtitleView = view.findViewById(R.id.subtitleTextView)

        // create returns null when the drawable can't be built, and !! turns that into an
        // immediate exception. requireActivity also needs the fragment to be attached.
        animCardIn = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.anim_card_in)!!
        animCardInX2 = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.anim_card_in_2x)!!
        animCardOut = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.anim_card_out)!!
        animCardError = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.anim_card_error)!!
        animCardRead = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.anim_card_read)!!
        animCardDisable = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.anim_disable)!!
        animWaveSlow = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.anim_wave_slow)!!
        animWaveFast = AnimatedVectorDrawableCompat.create(requireActivity(), R.drawable.anim_wave_fast)!!
        waveSlowImageView.setImageDrawable(animWaveSlow)
        waveFastImageView.setImageDrawable(animWaveFast)
        phoneInImageView.setImageDrawable(animCardIn)
        phoneInX2ImageView.setImageDrawable(animCardInX2)
        phoneOutImageView.setImageDrawable(animCardOut)
        phoneReadImageView.setImageDrawable(animCardRead)
        phoneErrorImageView.setImageDrawable(animCardError)
        phoneDisableImageView.setImageDrawable(animCardDisable)
        // Every picture starts hidden; setState, finishCardAnimation and showSearchingAnimation
        // reveal them.
        waveSlowImageView.visibility = View.INVISIBLE
        waveFastImageView.visibility = View.INVISIBLE
        phoneInImageView.visibility = View.INVISIBLE
        phoneInX2ImageView.visibility = View.INVISIBLE
        phoneOutImageView.visibility = View.INVISIBLE
        phoneReadImageView.visibility = View.INVISIBLE
        phoneErrorImageView.visibility = View.INVISIBLE
        phoneDisableImageView.visibility = View.INVISIBLE
        // Each drawable gets a callback with its own index, 0 to 7, so the fragment can react when
        // that animation starts or ends.
        animWaveSlow.registerAnimationCallback(PhoneAnimationCallback(this, 7))
        animWaveFast.registerAnimationCallback(PhoneAnimationCallback(this, 0))
        animCardDisable.registerAnimationCallback(PhoneAnimationCallback(this, 1))
        animCardIn.registerAnimationCallback(PhoneAnimationCallback(this, 2))
        animCardOut.registerAnimationCallback(PhoneAnimationCallback(this, 3))
        animCardInX2.registerAnimationCallback(PhoneAnimationCallback(this, 4))
        animCardRead.registerAnimationCallback(PhoneAnimationCallback(this, 5))
        animCardError.registerAnimationCallback(PhoneAnimationCallback(this, 6))
        // Handler() binds to the calling thread's looper. The task runs 500 ms later and receives
        // the handler too.
        val handler = Handler()
        handler.postDelayed(
            UiTaskRunnable(2, this, handler), 500L
        )

        // A missing NFC service makes the cast throw and gives false. A null defaultAdapter (no
        // NFC hardware) also gives false.
        val isNfcEnabled = try {
            (AppHelper.context.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter?.isEnabled == true
        } catch (e: Exception) {
            false
        }
        // Both branches hide the parent's loader, so the parent fragment must be a
        // TransportCardFragment or the cast throws.
        if (isNfcEnabled) {
            showSearchingAnimation()
            (parentFragment as TransportCardFragment).hideLoader()
        } else {
            // With stateCard at 0, this runs setState(-1), which posts ids 10, 11 (only with a
            // timeout) and 12 and leaves pendingNfcCheck false.
            resetToDisabled()
            (parentFragment as TransportCardFragment).hideLoader()
        }


        return view
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // Views inflated through the cloned inflater see the fragment's wrapped context instead of
        // the host's.
        return layoutInflater.cloneInContext(
            FragmentContextWrapper(layoutInflater, this)
        )

    }

    /**
     * Starts true. A false value tells onResume to try enabling foreground dispatch and then set
     * it back to true.
     */
    var pendingNfcCheck = true

    override fun onDestroyView() {
        // Stops the countdown made in onCreateView, since the next onCreateView creates a new one.
        countdownTimer?.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        var enabled: Boolean? = null
        try {
            // Stays null when the service or adapter is missing or the lookup throws.
            enabled = (AppHelper.context.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter?.isEnabled
        } catch (e: Exception) {
            // ignore
        }

        // A null or false result both count as NFC off. Trace with NFC off: the first resume after
        // onCreateView finds pendingNfcCheck false and goes on to foreground dispatch. The next
        // resume finds it true, shows the disabled picture and returns.
        if (enabled != true) {

            if (pendingNfcCheck) {
                pendingNfcCheck = false
                resetToDisabled()
                return
            }
        }

        // Failures while enabling foreground dispatch are ignored. pendingNfcCheck is set back to
        // true either way.
        if (!pendingNfcCheck) {
            try {
                MifareHelper.enableNfcForegroundDispatch(
                    requireActivity()
                )
            } catch (_: Exception) {
            }
            pendingNfcCheck = true
        }
    }
}
