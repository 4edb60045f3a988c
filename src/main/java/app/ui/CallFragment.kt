/*
 * Drives a card-reading screen: it watches a card view model and turns each read result into
 * notification text and a set of animated vector drawables. Observers call setState or resetState,
 * which post CallStateUpdater runnables to the image views. Each drawable's AnimationCallback
 * starts the next animation when one ends, and that chain and setState both read and write
 * currentState. setState returns early when currentState already equals the target, so repeated
 * values do nothing. A Tag passed to the constructor is read during onCreateView through
 * processTag; without one, a dialog offers the NFC settings when NFC is off.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.nfc.Tag
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toUri
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.MifareHelper
import app.analytics2.SecureSettings
import app.dispatch.UiTaskRunnable
import app.main.CardOperationFragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.fragment.CardNfcFragmentViewModel
import ru.cyvezo.transport.fragment.FavoriteCardsViewModel

/**
 * Shows the "tap the card to the phone" animation and reacts to the NFC card reading state.
 */
class CallFragment(private val tag: Tag? = null) : BaseHiltFragment() {
    /**
     * Screen states held in currentState. The value 0 is a fourth state: the one before any
     * transition, which setState also handles.
     */
    val stateReady = 1
    val stateIdle = -1
    val stateError = -2

    /**
     * The balance observer moves to the error state only while this is false, and then sets it
     * back to true. It starts true, so a low balance alone does not change the state until other
     * code clears it.
     */
    var initialized: Boolean = true

    /**
     * Cleared by resetState, and by onResume when NFC is not ready. The next onResume that finds
     * it false re-enables foreground dispatch once and sets it again.
     */
    var checked = true
    /**
     * Becomes currentState when the card-out or card-error animation ends. After card-out, -1
     * leads to resetState and 1 to showCardIn; any other value only stops the out animation and
     * the waves.
     */
    var pendingState: Int = -21
    /**
     * Starts at 0. setState compares the requested state with it first and returns when they
     * match, so repeated observer values do not restart animations.
     */
    var currentState: Int = 0

    var nfcDialog: AdBannerDialog? = null

    /**
     * Stops a second NFC dialog from opening while one is on screen; both dialog buttons clear it.
     */
    private var dialogShown: Boolean = false

    private val sharedViewModel by activityViewModels<SharedCardInfoViewModel>()
    private val viewModelCard by viewModels<CardNfcFragmentViewModel>()
    private val viewModelFav by activityViewModels<FavoriteCardsViewModel>()

    /**
     * Created in onCreateView, where each drawable is set on its own image view and given one
     * AnimationCallback. Touching them before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var animCardIn: AnimatedVectorDrawableCompat
    lateinit var animCardInX2: AnimatedVectorDrawableCompat
    lateinit var animCardOut: AnimatedVectorDrawableCompat
    lateinit var animCardError: AnimatedVectorDrawableCompat
    lateinit var animCardRead: AnimatedVectorDrawableCompat
    lateinit var animCardDisable: AnimatedVectorDrawableCompat

    lateinit var animWaveSlow: AnimatedVectorDrawableCompat
    lateinit var animWaveFast: AnimatedVectorDrawableCompat

    /**
     * Runs when a drawable's animation ends. The id says which drawable it was registered on in
     * onCreateView: 0 slow wave, 1 fast wave, 2 disable, 3 card-in, 4 card-out, 5 card-in x2, 6
     * read, 7 error. Ids 0, 1, 2 and 5 restart the same drawable, which makes those animations
     * loop; the others hand over to the next animation or settle the state.
     */
    private class AnimationCallback(private val fragment: CallFragment, private val id: Int) :
        Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable) {
            // End events can arrive after the fragment is detached; this check stops the chain
            // from touching views and drawables then.
            if (fragment.isAdded) {
                when (id) {
                    0 -> {
                        fragment.animWaveSlow.start()
                    }
                    1 -> {
                        fragment.animWaveFast.start()
                    }
                    2 -> {
                        fragment.animCardDisable.start()
                    }
                    3 -> {
                        // Card-in ends by starting the read animation; the read view's visibility
                        // is left as it is.
                        fragment.animCardRead.start()
                    }
                    4 -> {
                        // The pending state becomes current before resetState or showCardIn runs.
                        // So when pendingState is -1, currentState is already -1 and resetState
                        // only clears checked, because setState returns early.
                        fragment.currentState = fragment.pendingState
                        if (fragment.pendingState == fragment.stateIdle) {
                            fragment.resetState()
                        } else if (fragment.pendingState == fragment.stateReady) {
                            fragment.showCardIn()
                        }
                        fragment.animCardOut.stop()
                        fragment.animWaveSlow.stop()
                        fragment.animWaveFast.stop()
                        fragment.phoneOutImageView.visibility = View.INVISIBLE
                        fragment.waveSlowImageView.visibility = View.INVISIBLE
                        fragment.waveFastImageView.visibility = View.INVISIBLE
                    }
                    5 -> {
                        fragment.animCardInX2.start()
                    }
                    6 -> {
                        // Posted, so the swap from read to error runs after this end callback has
                        // returned rather than inside it.
                        fragment.phoneReadImageView.post {
                            fragment.animCardRead.stop()
                            fragment.animCardError.start()
                        }
                    }
                    7 -> {
                        // When the error animation ends, every card overlay is stopped and hidden
                        // and the pending state becomes current. Unlike card-out, no follow-up
                        // animation is started.
                        fragment.animCardError.stop()
                        fragment.animCardDisable.stop()
                        fragment.animCardRead.stop()
                        fragment.phoneErrorImageView.visibility = View.INVISIBLE
                        fragment.phoneReadImageView.visibility = View.INVISIBLE
                        fragment.phoneDisableImageView.visibility = View.INVISIBLE
                        fragment.currentState = fragment.pendingState
                        fragment.waveSlowImageView.visibility = View.INVISIBLE
                        fragment.waveFastImageView.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * Runnables that setState and showCardIn post to image views, so each batch of visibility and
     * animation changes runs on the main thread in the order posted. The id picks the batch.
     */
    private class CallStateUpdater(private val fragment: CallFragment, private val id: Int) :
        Runnable {
        override fun run() {
            when (id) {
                0 -> {
                    fragment.animWaveSlow.stop()
                    fragment.waveSlowImageView.visibility = View.INVISIBLE
                    fragment.animCardIn.stop()
                    fragment.phoneInImageView.visibility = View.INVISIBLE
                    fragment.animWaveFast.stop()
                    fragment.waveFastImageView.visibility = View.INVISIBLE
                }
                1 -> {
                    fragment.waveSlowImageView.visibility = View.INVISIBLE
                    fragment.animWaveSlow.stop()
                    fragment.animWaveFast.stop()
                    fragment.waveFastImageView.visibility = View.INVISIBLE
                }
                2 -> {
                    fragment.waveFastImageView.visibility = View.INVISIBLE
                    fragment.animWaveFast.stop()
                    fragment.animCardError.stop()
                    fragment.phoneErrorImageView.visibility = View.INVISIBLE
                }
                3 -> {
                    fragment.waveFastImageView.visibility = View.INVISIBLE
                    fragment.animWaveFast.stop()
                    fragment.phoneReadImageView.visibility = View.INVISIBLE
                    fragment.animCardRead.stop()
                }
                4 -> {
                    fragment.waveFastImageView.visibility = View.INVISIBLE
                    fragment.animWaveFast.stop()
                    fragment.phoneErrorImageView.visibility = View.INVISIBLE
                    fragment.animCardError.stop()
                    fragment.phoneDisableImageView.visibility = View.INVISIBLE
                    fragment.animCardDisable.stop()
                    // Stops the error and disable animations, then starts the error animation
                    // again from its beginning.
                    fragment.animCardError.start()
                }
                5 -> {
                    fragment.animCardInX2.start()
                }
                6 -> {
                    // Posts again, so this runs after every runnable already queued by the same
                    // setState call; the error branch of setState traces that order.
                    fragment.phoneErrorImageView.post {
                        fragment.phoneDisableImageView.visibility = View.INVISIBLE
                        fragment.animCardDisable.stop()
                        fragment.animCardError.start()
                    }
                }
                7 -> {
                    fragment.phoneDisableImageView.post {
                        fragment.phoneDisableImageView.visibility = View.INVISIBLE
                        fragment.animCardDisable.stop()
                        fragment.animCardError.start()
                    }
                }
                8 -> {
                    fragment.phoneReadImageView.visibility = View.INVISIBLE
                    fragment.animCardRead.stop()
                    fragment.animWaveFast.start()
                    fragment.waveFastImageView.visibility = View.VISIBLE
                }
                9 -> {
                    fragment.phoneErrorImageView.visibility = View.INVISIBLE
                    fragment.animCardError.stop()
                    fragment.animWaveFast.start()
                    fragment.waveFastImageView.visibility = View.VISIBLE
                }
                // Full reset: every card overlay is stopped and hidden, and currentState is forced
                // to idle here as well. Only the disable animation is started, and it then loops
                // through its AnimationCallback.
                10 -> {
                    fragment.phoneInImageView.visibility = View.INVISIBLE
                    fragment.animCardIn.stop()
                    fragment.phoneOutImageView.visibility = View.INVISIBLE
                    fragment.animCardOut.stop()
                    fragment.phoneReadImageView.visibility = View.INVISIBLE
                    fragment.animCardRead.stop()
                    fragment.phoneInX2ImageView.visibility = View.INVISIBLE
                    fragment.animCardInX2.stop()
                    fragment.phoneErrorImageView.visibility = View.INVISIBLE
                    fragment.animCardError.stop()
                    fragment.phoneDisableImageView.visibility = View.INVISIBLE
                    fragment.animCardDisable.stop()
                    fragment.currentState = fragment.stateIdle
                    fragment.animCardDisable.start()
                }
                11 -> {
                    // showCardIn has already started card-in when this runs; stopping and starting
                    // again replays card-in from its first frame once the queue reaches it.
                    fragment.phoneInImageView.post {
                        fragment.phoneInImageView.visibility = View.VISIBLE
                        fragment.animCardIn.stop()
                        fragment.animCardIn.start()
                    }
                }
            }
        }
    }

    lateinit var phoneInImageView: ImageView
    lateinit var phoneInX2ImageView: ImageView
    lateinit var phoneOutImageView: ImageView
    lateinit var phoneDisableImageView: ImageView
    lateinit var phoneReadImageView: ImageView
    lateinit var phoneErrorImageView: ImageView
    lateinit var titleTextView: TextView
    lateinit var subtitleTextView: TextView
    lateinit var waveSlowImageView: ImageView
    lateinit var waveFastImageView: ImageView

    private lateinit var numberButton: Button
    private lateinit var numberWarning: TextView

    private lateinit var notificationFrame: FrameLayout
    private lateinit var notificationText: TextView

    // Names the screen's LiveData observer (FragmentLiveDataObserver) uses for the members above.
    fun getSharedCardInfoViewModel(): SharedCardInfoViewModel = sharedViewModel
    /**
     * A second activity-scoped delegate for the same view model class, so it resolves to the same
     * instance as viewModelFav.
     */
    val favoriteCardsViewModel: Lazy<FavoriteCardsViewModel> = activityViewModels<FavoriteCardsViewModel>()
    val waitingOperationNotificationContainer: View get() = notificationFrame
    val waitingOperationNotificationText: TextView get() = notificationText

    // Names the top-level animation helpers of this screen use for the states and views above.
    val STATE_READY: Int get() = stateReady
    val successState: Int get() = stateReady
    val errorState: Int get() = stateError
    /**
     * errorState and failState both give stateError, and disabledState gives stateIdle.
     */
    val disabledState: Int get() = stateIdle
    val failState: Int get() = stateError
    val curState: Int get() = currentState
    val nfcState: Int get() = currentState
    var isOutgoing = false
    val title: TextView get() = titleTextView
    val description: TextView get() = subtitleTextView
    /**
     * Both names route straight to setState, so the same early return and posted runnables apply.
     */
    fun showState(state: Int) = setState(state)
    fun applyNfcState(state: Int) = setState(state)

    /** Card states posted on CardNfcFragmentViewModel.nfcState while the card is being connected. */
    companion object {
        const val STATE_CARD_CONNECTING = 1
        const val STATE_CARD_NOT_CONNECT = 2
        const val STATE_CARD_TYPE_UNKNOWN = 3
    }

    /** A short beep when payment methods arrive after a read. */
    fun tone() {
        try {
            // Volume 100 is the top of ToneGenerator's 0 to 100 range. The beep lasts 150 ms, and
            // the generator is released 300 ms later on the main looper, after the tone has
            // finished. The constructor throws a RuntimeException when the audio system cannot
            // create it, and the catch absorbs that.
            val generator = android.media.ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, 100)
            generator.startTone(android.media.ToneGenerator.TONE_PROP_BEEP, 150)
            Handler(Looper.getMainLooper()).postDelayed({ generator.release() }, 300L)
        } catch (e: Exception) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Leaves favourites edit mode each time the screen attaches to its activity.
        viewModelFav.setEditMode(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.fragment_call, container, false)
        notificationFrame = view.findViewById(R.id.notification)
        notificationText = view.findViewById(R.id.notification_text)
        // These observers are registered before the image views and drawables below are assigned.
        // LiveData delivers to viewLifecycleOwner only once it is started, which is after
        // onCreateView returns, so the lateinit fields are set by then.
        viewModelCard.isEnabled.observe(viewLifecycleOwner) {
            if (it) {
                notificationFrame.visibility = View.GONE
            } else {
                // NFC present but switched off gets the disabled text; no NFC hardware at all gets
                // the warning text.
                notificationText.text = if (AppUtils.isNfcAvailable()) {
                    getString(R.string.nfc_disabled)
                } else {
                    getString(R.string.warning_nfc)
                }
                notificationFrame.visibility = View.VISIBLE;
            }
        }

        viewModelCard.cardNumber.observe(viewLifecycleOwner) {
            try {
                // Null and empty numbers both show the invalid-card text instead of a number.
                if (it.isNullOrEmpty()) {
                    notificationText.text = getString(R.string.invalid_card)
                    notificationFrame.visibility = View.VISIBLE;
                    return@observe
                }
                it?.let { state ->
                    val string: String = getString(R.string.card_number)
                    notificationText.text =
                        "$string ${SecureSettings.formatCardNumber(state, false)}"
                    notificationFrame.visibility = View.VISIBLE;
                }
            } catch (e: java.lang.Exception) {
            }
        }

        // Connecting moves to ready. Not connected and unknown type both reset to idle first, so
        // the error transition starts from -1. Other values are ignored.
        viewModelCard.nfcState.observe(viewLifecycleOwner) {
            when (it) {
                STATE_CARD_CONNECTING -> {
                    setState(stateReady)
                }

                STATE_CARD_NOT_CONNECT -> {
                    resetState()
                    setState(stateError)
                }

                STATE_CARD_TYPE_UNKNOWN -> {
                    resetState()
                    setState(stateError)
                }

                else -> {
                }
            }
        }


        viewModelCard.balance.observe(viewLifecycleOwner, fun(state: Cash?) {
            try {
                // A null amount counts as 0.0 through the elvis, so null, zero and negative
                // amounts all show the low-balance text. For example, 0.0 gives 0.0 <= 0.0 and
                // returns here, while 12.5 passes both checks and changes nothing.
                if ((state?.amount ?: (0).toDouble()) <= (0).toDouble()) {
                    val string: String = getString(R.string.lowBalanceMessage)
                    notificationText.text = "$string\n${state?.toFormatMask()}"
                    notificationFrame.visibility = View.VISIBLE;
                    if (!initialized) setState(stateError)
                    initialized = true
                    return
                }
                if (state?.amount == null || state.amount < (0).toDouble()) {
                    notificationText.text = getString(R.string.invalid_card)
                    notificationFrame.visibility = View.VISIBLE;
                    if (!initialized) setState(stateError)
                    initialized = true
                    return
                }
            } catch (e: Exception) {
            }
        })


        // An observer of its own: a lambda that captures nothing is one shared instance, refused for a second screen's lifecycle.
        viewModelFav.cardMessage.observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<Any?> { override fun onChanged(value: Any?) {} })

        viewModelCard.isSuccessful.observe(viewLifecycleOwner) {
            try {
                // it!! throws on null and the catch swallows it, so null does nothing. For true,
                // idle then ready: the ready step sees currentState -1 and posts the card-in x2
                // start only if card-out, card-in and x2 are all stopped. That check runs before
                // the runnables queued by the idle step have run.
                if (it!!) {
                    setState(stateIdle)
                    setState(stateReady)
                } else {
                    resetState()
                    setState(stateError)
                }
            } catch (e: Exception) {
            }
        }

        viewModelCard.cards.observe(viewLifecycleOwner) {
            try {
                // An empty list leaves the animation unchanged.
                if (it.isNotEmpty()) {
                    resetState()
                    tone()
                }
            } catch (e: Exception) {
            }
        }

        viewModelCard.message.observe(viewLifecycleOwner) {
            try {
                notificationText.text = it
                notificationFrame.visibility = View.VISIBLE
            } catch (e: Exception) {
            }
        }

        viewModelCard.isLoading.observe(viewLifecycleOwner) {
            try {
                // Only true is acted on; false and null leave the state alone.
                if (it!!) {
                    setState(stateReady)
                }
            } catch (e: Exception) {
            }
        }

        viewModelCard.isError.observe(viewLifecycleOwner) {
            try {
                if (it!!) {
                    resetState()
                    setState(stateError)
                }
            } catch (e: Exception) {
            }
        }
        // A read's session, favourites and sector results go to the shared card info, then the balance opens.
        viewModelCard.card.observe(viewLifecycleOwner, FragmentLiveDataObserver(this, 6))
        viewModelFav.favoriteCards.observe(viewLifecycleOwner, FragmentLiveDataObserver(this, 7))
        viewModelCard.sectorOperations.observe(viewLifecycleOwner, FragmentLiveDataObserver(this, 8))
        viewModelCard.error.observe(viewLifecycleOwner, FragmentLiveDataObserver(this, 0))


        val frameClose: FrameLayout = view.findViewById(R.id.frame_close)
        // Returns the animation to idle and asks the parent to hide its loader.
        // requireParentFragment and the cast throw when there is no CardOperationFragment parent,
        // and the catch absorbs that.
        frameClose.setOnClickListener {
            try {
                resetState()
                (requireParentFragment() as CardOperationFragment).hideLoader()
            } catch (e: Exception) {
            }
        }
        waveSlowImageView = view.findViewById(R.id.waveSlow)
        waveFastImageView = view.findViewById(R.id.waveFast)
        phoneReadImageView = view.findViewById(R.id.phone_read)
        phoneInImageView = view.findViewById(R.id.phone_in)
        phoneInX2ImageView = view.findViewById(R.id.phone_in2)
        phoneOutImageView = view.findViewById(R.id.phone_out)
        phoneErrorImageView = view.findViewById(R.id.phone_error)
        phoneDisableImageView = view.findViewById(R.id.phone_disable)
        titleTextView = view.findViewById(R.id.title)
        subtitleTextView = view.findViewById(R.id.subtitle)
        numberWarning = view.findViewById(R.id.textView17)
        numberButton = view.findViewById(R.id.add_card)
        // Sets the activity's ignoreSnackBar flag, finishes the current activity, then opens a
        // view intent for the cards page.
        numberButton.setOnClickListener {
            NewMainActivity.ignoreSnackBar = true
            requireActivity().finish()
            val i = Intent()
            i.action = Intent.ACTION_VIEW
            i.data = "app://pay.example/my/cards".toUri()
            startActivity(i)
        }

        // The button and its warning are shown together when either card mode flag is on.
        // INVISIBLE keeps their layout space when they are hidden.
        numberButton.visibility = if (FeatureFlags.isCardMode3Supported() || FeatureFlags.isCardMode0Supported()) View.VISIBLE else View.INVISIBLE
        numberWarning.visibility = if (FeatureFlags.isCardMode3Supported() || FeatureFlags.isCardMode0Supported()) View.VISIBLE else View.INVISIBLE
        // create returns null when the resource cannot be inflated, and !! turns that into a
        // NullPointerException during onCreateView.
        animCardIn = AnimatedVectorDrawableCompat.create(
            requireActivity(),
            R.drawable.card_in
        )!!
        animCardInX2 = AnimatedVectorDrawableCompat.create(
            requireActivity(),
            R.drawable.card_inx2
        )!!
        animCardOut = AnimatedVectorDrawableCompat.create(
            requireActivity(),
            R.drawable.card_out
        )!!
        animCardError = AnimatedVectorDrawableCompat.create(
            requireActivity(),
            R.drawable.card_error
        )!!
        animCardRead = AnimatedVectorDrawableCompat.create(
            requireActivity(),
            R.drawable.card_read
        )!!
        animCardDisable = AnimatedVectorDrawableCompat.create(
            requireActivity(),
            R.drawable.card_disable
        )!!

        animWaveSlow = AnimatedVectorDrawableCompat.create(
            requireActivity(),
            R.drawable.wave_slow
        )!!
        animWaveFast = AnimatedVectorDrawableCompat.create(
            requireActivity(),
            R.drawable.wave_fast
        )!!

        waveSlowImageView.setImageDrawable(animWaveSlow)
        waveFastImageView.setImageDrawable(animWaveFast)

        phoneInImageView.setImageDrawable(animCardIn)
        phoneInX2ImageView.setImageDrawable(animCardInX2)
        phoneOutImageView.setImageDrawable(animCardOut)
        phoneReadImageView.setImageDrawable(animCardRead)
        phoneErrorImageView.setImageDrawable(animCardError)
        phoneDisableImageView.setImageDrawable(animCardDisable)

        // All overlays start hidden; the NFC check below decides which animation shows first.
        waveSlowImageView.visibility = View.INVISIBLE
        waveFastImageView.visibility = View.INVISIBLE
        phoneInImageView.visibility = View.INVISIBLE
        phoneInX2ImageView.visibility = View.INVISIBLE
        phoneOutImageView.visibility = View.INVISIBLE
        phoneReadImageView.visibility = View.INVISIBLE
        phoneErrorImageView.visibility = View.INVISIBLE
        phoneDisableImageView.visibility = View.INVISIBLE

        // These ids must match the when branches in AnimationCallback.
        animWaveSlow.registerAnimationCallback(AnimationCallback(this, 0))
        animWaveFast.registerAnimationCallback(AnimationCallback(this, 1))
        animCardDisable.registerAnimationCallback(AnimationCallback(this, 2))
        animCardIn.registerAnimationCallback(AnimationCallback(this, 3))
        animCardOut.registerAnimationCallback(AnimationCallback(this, 4))
        animCardInX2.registerAnimationCallback(AnimationCallback(this, 5))
        animCardRead.registerAnimationCallback(AnimationCallback(this, 6))
        animCardError.registerAnimationCallback(AnimationCallback(this, 7))

        // Even with zero delay, the task runs on a later main-loop pass, after onCreateView has
        // returned.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            UiTaskRunnable(
                kind = 4,
                target = this,
                arg = handler
            ),
            0
        )

        // When NFC is ready, card-in and the slow wave start without changing currentState.
        // Otherwise resetState moves to idle and shows the disable animation.
        if (AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled()) {
            showCardIn()
        } else {
            resetState()
        }

        (activity as NewMainActivity).refreshHome()

        (requireParentFragment() as CardOperationFragment).hideLoader()

        setHasOptionsMenu(true)

        // Because tag has a default, Kotlin generates a no-argument constructor. A fragment
        // rebuilt by the framework therefore gets null here and falls through to the NFC dialog
        // check.
        if (this.tag != null) {
            processTag(this.tag)
        } else {
            // Shown only when there is no tag, NFC is off and no dialog is already open.
            if (!AppUtils.isNfcEnabled() && !dialogShown) {
                nfcDialog = AdBannerDialog(requireContext())
                // Not cancelable, so only the two buttons close it.
                nfcDialog?.setCancelable(false)
                nfcDialog?.setTitle(getString(R.string.nfc_disabled_title))
                nfcDialog?.setNegativeButton(
                    getString(R.string.nfc_disabled_reject),
                    View.OnClickListener {
                        try {
                            nfcDialog?.dismiss()
                            dialogShown = false
                        } catch (e: Exception) {
                        }
                    }
                )
                nfcDialog?.setPositiveButton(
                    getString(R.string.nfc_disabled_allow),
                    View.OnClickListener {
                        try {
                            nfcDialog?.dismiss()
                            dialogShown = false
                            // Request code 0. Opening settings pauses this screen, and onResume
                            // checks NFC again on return.
                            startActivityForResult(Intent(Settings.ACTION_NFC_SETTINGS), 0)
                        } catch (e: Exception) {

                        }
                    }
                )
                dialogShown = true
                nfcDialog?.show()
            }
        }

        return view;
    }

    override fun onDestroy() {
        try {
            // Dismissed here so the dialog does not outlive the fragment; a failing dismiss is
            // ignored.
            nfcDialog?.dismiss()
        } catch (e: Exception) {

        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Reads as (available && enabled) || !checked. NFC ready with checked true does
            // nothing. NFC off with checked true clears checked and resets to idle, so the next
            // resume re-enables foreground dispatch once.
            if (AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled() || !checked) {
                if (!checked) {
                    try {
                        MifareHelper.enableNfcForegroundDispatch(requireActivity())
                    } catch (e: Exception) {
                    }
                    checked = true
                }
            } else {
                checked = false
                resetState()
            }
        } catch (e: Exception) {

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent fragment's activity must be NewMainActivity; otherwise the cast throws
        // outside the try.
        val parent = (requireParentFragment() as CardOperationFragment).requireActivity()
        (parent as NewMainActivity).let {
            try {
                if (it.intent.hasExtra("number")) {
                    if (App.mapEnabled) {
                        val oidExtra = it.intent.getStringExtra("oid")
                        // oid may arrive as a string or as an int. "42" gives 42; an empty or
                        // absent string falls back to the int extra; no extra at all gives -1,
                        // which is passed on as null. A non-numeric string throws
                        // NumberFormatException, caught below, and leaves the number extra in
                        // place.
                        val oid = if (!oidExtra.isNullOrEmpty()) oidExtra.toInt() else it.intent.getIntExtra("oid", -1)
                        val number = it.intent.getStringExtra("number")!!
                        it.showWaitingNotification(number, if (oid < 0) null else oid)
                        // Removed so that a later view creation does not show the same
                        // notification again.
                        it.intent.removeExtra("number")
                    }
                }
            } catch (e: Exception) {

            }
        }
        try {
            // currentState is still 0 only if no setState has run yet. When onCreateView took the
            // resetState path, it is already -1 and no prompt appears.
            if ((requireActivity() as NewMainActivity).isCurrentTabSelected() && currentState == 0) {
                (requireActivity() as NewMainActivity).showReviewPrompt()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runnables are posted rather than run inline, so every isRunning check in the same call sees
     * the animations as they were before the call.
     */
    fun setState(state: Int) {
        if (currentState == state) return
        // State 0: card-in, the waves and error are queued to stop. Coming from error or ready
        // plays card-out; from any other state, card-in is replayed, and only that path also stops
        // the disable and read animations directly.
        if (state == 0) {
            phoneInImageView.post(CallStateUpdater(this, 0))
            phoneErrorImageView.post(CallStateUpdater(this, 2))
            if (currentState == stateError) {
                currentState = state
                animateCardOut()
            } else {
                if (currentState == stateReady) {
                    currentState = state
                    animateCardOut()
                } else {
                    currentState = state
                    showCardIn()
                }
                if (animCardDisable.isRunning) {
                    animCardDisable.stop()
                }
                if (animCardRead.isRunning) {
                    animCardRead.stop()
                }
            }
        } else if (state == stateReady) {
            // Ready: the read overlay is queued to hide. From error, the error and disable
            // animations stop and error restarts. From 0 or idle, card-in x2 starts only if
            // card-out, card-in and x2 are all stopped.
            phoneReadImageView.post(CallStateUpdater(this, 3))
            if (currentState == stateError) {
                currentState = state
                phoneErrorImageView.post(CallStateUpdater(this, 4))
            } else if (currentState == 0 || currentState == stateIdle) {
                currentState = state
                if (animCardOut.isRunning) {
                } else if (animCardIn.isRunning) {
                } else if (animCardInX2.isRunning) {
                } else {
                    phoneOutImageView.post(CallStateUpdater(this, 5))
                }
            }
        } else if (state == stateError) {
            // Error: runnables 6 and 7 each post a second step when they run. From idle with
            // nothing running, the queue runs 6, then 9, then 6's inner step. Runnable 9 stops the
            // error animation and starts the fast wave, and 6's inner step then starts error
            // again, which leaves it running.
            phoneErrorImageView.post(CallStateUpdater(this, 6))
            if (animCardDisable.isRunning) {
                phoneDisableImageView.post(CallStateUpdater(this, 7))
            }
            currentState = state
            if (animCardRead.isRunning) {
                phoneReadImageView.post(CallStateUpdater(this, 8))
            }

            if (animCardOut.isRunning) {
            } else if (animCardIn.isRunning) {
            } else if (animCardInX2.isRunning) {
            } else {
                phoneErrorImageView.post(CallStateUpdater(this, 9))
            }
        } else if (state == stateIdle) {
            // Idle: runnable 10 stops and hides every overlay and starts the disable loop;
            // runnable 1 then hides and stops both waves.
            phoneDisableImageView.post(CallStateUpdater(this, 10))
            currentState = state
            phoneDisableImageView.post(CallStateUpdater(this, 1))
        }
    }

    fun processTag(tag: Tag) {
        // Both branches launch in the view model's scope, so reading goes on when the fragment's
        // view is destroyed. flow { }.collect() runs the block once inside that coroutine.
        if (viewModelCard.isOperationMode) {
            val model = viewModelCard
            model.viewModelScope.launch {
                flow<Unit> {
                    NfcTagReadTask(model, tag).readTag()
                }.collect()
            }
        } else {
            // Shared card info is reset before the sync starts; operation mode leaves it as it is.
            sharedViewModel.reset()
            val model = viewModelCard
            model.viewModelScope.launch {
                flow<Unit> {
                    val worker: suspend () -> Unit = { coroutineScope { cardSync(model, tag) } }
                    worker.invoke()
                }.collect()
            }
        }
    }

    fun resetState() {
        // Clearing checked makes the next onResume re-enable foreground dispatch. If currentState
        // is already idle, setState returns early and only this flag changes.
        checked = false
        setState(stateIdle)
    }

    private fun animateCardOut() {
        // While any card animation is running, the call is dropped rather than queued. Card-out's
        // end callback later applies pendingState.
        if (!animCardRead.isRunning && !animCardInX2.isRunning && !animCardIn.isRunning && !animCardOut.isRunning) {
            // The slow wave is only restarted when no wave animation is running yet
            if (!animWaveSlow.isRunning && !animWaveFast.isRunning) {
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
    }

    private fun showCardIn() {
        // Card-in and the slow wave start at once, and runnable 11 also replays card-in from its
        // first frame when the main queue reaches it. currentState is not changed here.
        phoneInImageView.post(CallStateUpdater(this, 11))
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
}
