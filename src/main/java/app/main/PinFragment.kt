package app.main

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.SecureSettings
import app.dispatch.hasPinKeyOrCreate
import app.dispatch.initCipher
import crypto.CipherHolder
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import ru.cyvezo.transport.R
import ru.cyvezo.transport.utils.padHelper.IndicatorDots

/**
 * The PIN lock screen. [pinState] picks the flow:
 * 8900 unlock with the stored PIN, 8901 enter a new PIN, 8903 repeat the new PIN,
 * 8902 enter the current PIN (or pass biometrics) to switch the PIN off.
 * The keypad listeners (PinKeypadClickListener, LongClickHandler), the hash task (PinHashTask),
 * the biometric callback and the indicator runnables drive it.
 * The result goes to the host as fragment result [RESULT_KEY] (state, success).
 */
class PinFragment(
    initialState: Int = STATE_UNLOCK,
    val insideApp: Boolean = false
) : Fragment() {

    /** Sign-up opens the pad with the repeat step's code (8903): its first entry is the new PIN. */
    var pinState: Int = if (initialState == STATE_CONFIRM) STATE_CREATE else initialState
    var pinEntered: String = ""
    var pinFull = false
    val maxPinLength = 4
    /** Duration (ms) of the key press scale animation. */
    val shakeAmount = 150L
    /** Set once the keypad has been sized to the screen (LayoutChangeListener2). */
    var launched = false
    private var firstPin: String? = null
    private val handler = Handler(Looper.getMainLooper())

    lateinit var root: FrameLayout
    lateinit var title: TextView
    lateinit var subtitle: TextView
    lateinit var mDotsFrame: FrameLayout
    lateinit var mIndicatorDots: IndicatorDots
    lateinit var mImageViewPINErrorView: ImageView
    lateinit var mImageViewPINSuccessView: ImageView
    lateinit var mImageViewPINStaticView: ImageView
    lateinit var animPINStatic: Animation
    lateinit var biometricFrame: FrameLayout
    lateinit var biometricButtonImage: ImageView
    lateinit var delButtonImage: ImageView
    lateinit var okButtonImage: ImageView

    lateinit var button0: FrameLayout
    lateinit var button1: FrameLayout
    lateinit var button2: FrameLayout
    lateinit var button3: FrameLayout
    lateinit var button4: FrameLayout
    lateinit var button5: FrameLayout
    lateinit var button6: FrameLayout
    lateinit var button7: FrameLayout
    lateinit var button8: FrameLayout
    lateinit var button9: FrameLayout
    lateinit var button0_num: TextView
    lateinit var button1_num: TextView
    lateinit var button2_num: TextView
    lateinit var button3_num: TextView
    lateinit var button4_num: TextView
    lateinit var button5_num: TextView
    lateinit var button6_num: TextView
    lateinit var button7_num: TextView
    lateinit var button8_num: TextView
    lateinit var button9_num: TextView
    lateinit var button0_char: TextView
    lateinit var button1_char: TextView
    lateinit var button2_char: TextView
    lateinit var button3_char: TextView
    lateinit var button4_char: TextView
    lateinit var button5_char: TextView
    lateinit var button6_char: TextView
    lateinit var button7_char: TextView
    lateinit var button8_char: TextView
    lateinit var button9_char: TextView
    private lateinit var keypad: LinearLayout

    lateinit var biometricPrompt: BiometricPrompt
    lateinit var promptInfo: BiometricPrompt.PromptInfo

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        root = FrameLayout(context)
        root.setBackgroundColor(Color.WHITE)
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        root.addView(column, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Lock images: static (pulsing), error and success.
        val images = FrameLayout(context)
        mImageViewPINStaticView = ImageView(context).apply { setImageResource(android.R.drawable.ic_lock_idle_lock) }
        mImageViewPINErrorView = ImageView(context).apply { setImageResource(android.R.drawable.ic_delete); visibility = View.INVISIBLE }
        mImageViewPINSuccessView = ImageView(context).apply { setImageResource(android.R.drawable.checkbox_on_background); visibility = View.INVISIBLE }
        for (image in listOf(mImageViewPINStaticView, mImageViewPINErrorView, mImageViewPINSuccessView)) {
            images.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        column.addView(images, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        animPINStatic = AlphaAnimation(1f, 0.4f).apply {
            duration = 900
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
        mImageViewPINStaticView.animation = animPINStatic

        title = TextView(context).apply { gravity = Gravity.CENTER; textSize = 22f }
        subtitle = TextView(context).apply { gravity = Gravity.CENTER; textSize = 14f }
        column.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        column.addView(subtitle, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        mDotsFrame = FrameLayout(context)
        mIndicatorDots = IndicatorDots(context)
        mDotsFrame.addView(mIndicatorDots, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        column.addView(mDotsFrame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f))

        keypad = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        column.addView(keypad, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2f))
        val letters = arrayOf("+", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ")
        val frames = arrayOfNulls<FrameLayout>(10)
        val nums = arrayOfNulls<TextView>(10)
        val chars = arrayOfNulls<TextView>(10)
        fun key(digit: Int): FrameLayout {
            val cell = FrameLayout(context)
            val frame = FrameLayout(context)
            val text = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
            nums[digit] = TextView(context).apply { this.text = digit.toString(); gravity = Gravity.CENTER; textSize = 28f }
            chars[digit] = TextView(context).apply { this.text = letters[digit]; gravity = Gravity.CENTER; textSize = 10f }
            text.addView(nums[digit])
            text.addView(chars[digit])
            frame.addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            frame.tag = digit.toString()
            frame.setOnClickListener(PinKeypadClickListener(this, 0))
            frame.setOnTouchListener(ViewTouchScaleListener(0, frame, this))
            cell.addView(frame, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
            frames[digit] = frame
            return cell
        }
        fun side(image: ImageView, action: Int): FrameLayout {
            val cell = FrameLayout(context)
            cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            cell.setOnClickListener(PinKeypadClickListener(this, action))
            return cell
        }
        for (row in 0 until 3) {
            val line = LinearLayout(context)
            for (col in 1..3) line.addView(key(row * 3 + col), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            keypad.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        biometricButtonImage = ImageView(context).apply { setImageResource(android.R.drawable.ic_secure) }
        delButtonImage = ImageView(context).apply { setImageResource(android.R.drawable.ic_input_delete) }
        okButtonImage = ImageView(context).apply { setImageResource(android.R.drawable.ic_menu_send) }
        biometricFrame = side(biometricButtonImage, 2)
        val delFrame = side(delButtonImage, 3)
        delFrame.setOnLongClickListener(LongClickHandler(this))
        val last = LinearLayout(context)
        last.addView(biometricFrame, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        last.addView(key(0), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        last.addView(delFrame, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        keypad.addView(last, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val forgot = TextView(context).apply {
            text = getString(R.string.pin_reset_notification_title)
            gravity = Gravity.CENTER
            setPadding(0, 24, 0, 24)
            setOnClickListener(PinKeypadClickListener(this@PinFragment, 4))
        }
        column.addView(forgot, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        button0 = frames[0]!!; button1 = frames[1]!!; button2 = frames[2]!!; button3 = frames[3]!!; button4 = frames[4]!!
        button5 = frames[5]!!; button6 = frames[6]!!; button7 = frames[7]!!; button8 = frames[8]!!; button9 = frames[9]!!
        button0_num = nums[0]!!; button1_num = nums[1]!!; button2_num = nums[2]!!; button3_num = nums[3]!!; button4_num = nums[4]!!
        button5_num = nums[5]!!; button6_num = nums[6]!!; button7_num = nums[7]!!; button8_num = nums[8]!!; button9_num = nums[9]!!
        button0_char = chars[0]!!; button1_char = chars[1]!!; button2_char = chars[2]!!; button3_char = chars[3]!!; button4_char = chars[4]!!
        button5_char = chars[5]!!; button6_char = chars[6]!!; button7_char = chars[7]!!; button8_char = chars[8]!!; button9_char = chars[9]!!
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        biometricPrompt = BiometricPrompt(this, ContextCompat.getMainExecutor(requireContext()), BiometricCallback(this))
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.pin_title_enter))
            .setNegativeButtonText(getString(android.R.string.cancel))
            .build()
        mIndicatorDots.setMaxDots(maxPinLength)
        refreshPinState()
        // The biometric key is shown only where biometrics can stand in for the PIN.
        biometricFrame.visibility = View.INVISIBLE
        if (pinState == STATE_UNLOCK || pinState == STATE_DISABLE) Thread(PinIndicatorRunnable(this, 1)).start()
        animPINStatic.start()
    }

    /** Appends the digit of the pressed key; a full PIN is checked at once. */
    fun clickNumber(v: View) {
        vibrateKeyPress()
        if (pinFull || pinEntered.length >= maxPinLength) return
        val digit = (v.tag as? String) ?: return
        pinEntered += digit
        mIndicatorDots.updateDots(pinEntered.length, digit)
        if (pinEntered.length >= maxPinLength) {
            pinFull = true
            setKeypadClickable(false)
            verifyPin(false)
        }
    }

    /** Hashes the entered PIN off the main thread; PinHashTask then saves or resets. */
    fun verifyPin(byButton: Boolean) {
        if (pinEntered.length < maxPinLength) {
            if (byButton) showErrorFeedback()
            return
        }
        val pin = pinEntered
        Thread(PinHashTask(this, pin, 1)).start()
    }

    /**
     * Applies a PIN hash: unlocks with it in the unlock state, stores it as the new PIN after the
     * repeat step. Runs on any thread; the screen is updated on the main thread.
     */
    fun savePin(pinHash: String) {
        when (pinState) {
            STATE_CONFIRM, STATE_CREATE -> {
                val ok = try { createPin(pinHash) } catch (e: Exception) { false }
                onMain { if (ok) finishWith(true) else { showErrorFeedback(); restart(STATE_CREATE) } }
            }
            else -> {
                val ok = try { unlock(pinHash) } catch (e: Exception) { false }
                onMain {
                    if (ok) {
                        showSuccessFeedback()
                        resetAttempts()
                        finishWith(true)
                    } else {
                        wrongPin()
                    }
                }
            }
        }
    }

    /**
     * The steps that need the PIN itself rather than its stored hash: the first entry of a new
     * PIN, its repeat, and switching the PIN off (typed PIN is checked; after biometrics the
     * entry is empty and the check is skipped).
     */
    fun resetPin() {
        val pin = pinEntered
        onMain {
            when (pinState) {
                STATE_CREATE -> {
                    firstPin = pin
                    restart(STATE_CONFIRM)
                }
                STATE_CONFIRM -> {
                    if (pin == firstPin) {
                        Thread(PinHashTask(this, pin, 0)).start()
                    } else {
                        firstPin = null
                        showErrorFeedback()
                        subtitle.text = getString(R.string.pin_subtitle_mismatch)
                        restart(STATE_CREATE, keepSubtitle = true)
                    }
                }
                STATE_DISABLE -> {
                    val verified = pin.isEmpty() || try { decryptControlKey(hashPin(pin)) != null } catch (e: Exception) { false }
                    if (verified) {
                        disablePin()
                        showSuccessFeedback()
                        resetAttempts()
                        finishWith(true)
                    } else {
                        wrongPin()
                    }
                }
                else -> resetInput()
            }
        }
    }

    fun resetInput() {
        pinEntered = ""
        pinFull = false
        mIndicatorDots.updateDots(0, "")
        enableKeypad()
    }

    fun enableKeypad() {
        pinFull = false
        setKeypadClickable(true)
    }

    fun setKeypadClickable(clickable: Boolean) {
        if (!::keypad.isInitialized) return
        for (frame in listOf(button0, button1, button2, button3, button4, button5, button6, button7, button8, button9)) {
            frame.isClickable = clickable
        }
        biometricFrame.isClickable = clickable
    }

    /** Title and subtitle for the current state, and the keys that state allows. */
    fun refreshPinState() {
        onMain {
            if (!::title.isInitialized) return@onMain
            title.text = getString(
                when (pinState) {
                    STATE_CREATE -> R.string.pin_title_create
                    STATE_CONFIRM -> R.string.pin_title_confirm
                    STATE_DISABLE -> R.string.pin_title_disable
                    else -> R.string.pin_title_enter
                }
            )
            val attempts = attempts()
            subtitle.text = if (pinState == STATE_UNLOCK && attempts > 0)
                getString(R.string.pin_subtitle_attempts, MAX_ATTEMPTS - attempts) else ""
            delButtonImage.alpha = if (pinEntered.isEmpty()) 0.4f else 1f
        }
    }

    fun showSuccessFeedback() {
        onMain {
            mImageViewPINStaticView.clearAnimation()
            mImageViewPINStaticView.visibility = View.INVISIBLE
            mImageViewPINErrorView.visibility = View.INVISIBLE
            mImageViewPINSuccessView.visibility = View.VISIBLE
        }
    }

    fun showErrorFeedback() {
        onMain {
            mImageViewPINStaticView.clearAnimation()
            mImageViewPINStaticView.visibility = View.INVISIBLE
            mImageViewPINErrorView.visibility = View.VISIBLE
            val shake = TranslateAnimation(-20f, 20f, 0f, 0f).apply { duration = 60; repeatCount = 5; repeatMode = Animation.REVERSE }
            mDotsFrame.startAnimation(shake)
            vibrateError()
            // Back to the static image after a moment (PinIndicatorRunnable action 2).
            mImageViewPINErrorView.postDelayed(PinIndicatorRunnable(this, 2), 1000)
        }
    }

    fun resetAttempts() {
        prefs().edit().putInt(KEY_ATTEMPTS, 0).apply()
    }

    fun attempts(): Int = prefs().getInt(KEY_ATTEMPTS, 0)

    /** Hands the result to the host and closes the screen. */
    fun navigateAfterUnlock() {
        finishWith(pinState != STATE_UNLOCK || !SecureSettings.isPinSecure())
    }

    fun vibrateKeyPress() = vibrate(20L)

    private fun vibrateError() = vibrate(200L)

    @Suppress("DEPRECATION")
    private fun vibrate(ms: Long) {
        try {
            val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(ms)
            }
        } catch (e: Exception) {
        }
    }

    private fun wrongPin() {
        val attempts = attempts() + 1
        prefs().edit().putInt(KEY_ATTEMPTS, attempts).apply()
        showErrorFeedback()
        if (attempts >= MAX_ATTEMPTS) {
            // Too many wrong PINs: the account data is dropped, as on "forgot PIN".
            SecureSettings.clearAllSettings(false)
            resetAttempts()
            pinState = STATE_UNLOCK
            finishWith(false)
            return
        }
        resetInput()
        refreshPinState()
    }

    private fun restart(state: Int, keepSubtitle: Boolean = false) {
        val text = if (keepSubtitle) subtitle.text else null
        pinState = state
        resetInput()
        refreshPinState()
        if (text != null) subtitle.text = text
    }

    private fun finishWith(success: Boolean) {
        val state = pinState
        if (!isAdded) return
        setFragmentResult(RESULT_KEY, bundleOf(RESULT_STATE to state, RESULT_SUCCESS to success))
        try {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }

    private fun prefs() = requireContext().applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The stored control key, opened with the PIN hash; null (or a crypto error) for a wrong PIN. */
    private fun decryptControlKey(pinHash: String): ByteArray? {
        val stored = AppState.pk ?: prefs().getString(KEY_PK, null)
        if (stored.isNullOrEmpty()) return null
        return pinCipher(Cipher.DECRYPT_MODE, pinHash).doFinal(Base64Util.decode(stored))
    }

    private fun unlock(pinHash: String): Boolean {
        val controlKey = decryptControlKey(pinHash) ?: return false
        SecureSettings.saveCtrlMagic(controlKey)
        return SecureSettings.getKey() != null
    }

    /** A new control key wraps the account key; the key itself is kept only under the PIN. */
    private fun createPin(pinHash: String): Boolean {
        if (SecureSettings.isPinSecure()) disablePin()
        val controlKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
        SecureSettings.saveCtrlMagic(controlKey)
        SecureSettings.setPinSecure(true)
        val wrapped = Base64.encodeToString(pinCipher(Cipher.ENCRYPT_MODE, pinHash).doFinal(controlKey), Base64.NO_WRAP)
        AppState.pk = wrapped
        prefs().edit().putString(KEY_PK, wrapped).apply()
        if (SecureSettings.isBiometricSecure()) storeBiometricPhrase(pinHash)
        resetAttempts()
        return true
    }

    private fun disablePin() {
        SecureSettings.setPinSecure(false)
        AppState.pk = null
        prefs().edit().remove(KEY_PK).remove(KEY_PHRASE).apply()
    }

    /**
     * Keeps the PIN hash for biometric unlock in the form BiometricCallback reads: a keystore
     * RSA layer over [-2, 32-byte key, AES(40 random chars + hash + 24 random chars)].
     */
    private fun storeBiometricPhrase(pinHash: String) {
        try {
            if (!hasPinKeyOrCreate() || !initCipher(Cipher.ENCRYPT_MODE)) return
            val random = SecureRandom()
            val key = ByteArray(32).also { random.nextBytes(it) }
            val iv = MessageDigest.getInstance("SHA-256", "SC").digest(key).copyOf(16)
            fun noise(n: Int) = (1..n).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")
            val plain = (noise(40) + pinHash + noise(24)).toByteArray(Charsets.UTF_8)
            val aes = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
            aes.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            val body = byteArrayOf(-2) + key + aes.doFinal(plain)
            val phrase = CipherHolder.cipher!!.doFinal(Base64.encodeToString(body, Base64.NO_WRAP).toByteArray(Charsets.UTF_8))
            prefs().edit().putString(KEY_PHRASE, Base64.encodeToString(phrase, Base64.NO_WRAP)).apply()
        } catch (e: Exception) {
        }
    }

    companion object {
        const val STATE_UNLOCK = 8900
        const val STATE_CREATE = 8901
        const val STATE_DISABLE = 8902
        const val STATE_CONFIRM = 8903
        const val MAX_ATTEMPTS = 5
        const val RESULT_KEY = "pin_result"
        const val RESULT_STATE = "state"
        const val RESULT_SUCCESS = "success"
        private const val PREFS = "settings"
        private const val KEY_ATTEMPTS = "pin-attempts"
        private const val KEY_PHRASE = "pin-phrase"
        private const val KEY_PK = "pk"
        private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        /** The same salted hash PinHashTask makes. */
        fun hashPin(pin: String): String {
            val salted = AppUtils.prefixSalt() + pin.hashCode().toString() + AppUtils.middleSalt() + AppUtils.suffixSalt()
            return (salted.hashCode() and Integer.MAX_VALUE).toString()
        }

        /** AES key = SHA-256 of the hash bytes, IV = first 16 bytes of SHA-256 twice (as the background unlock). */
        fun pinCipher(mode: Int, pinHash: String): Cipher {
            val pinBytes = Base64Util.toBytes(pinHash)
            val key = MessageDigest.getInstance("SHA-256", "SC").digest(pinBytes)
            val iv = MessageDigest.getInstance("SHA-256", "SC")
                .digest(MessageDigest.getInstance("SHA-256", "SC").digest(pinBytes)).copyOf(16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
            cipher.init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            return cipher
        }
    }
}
