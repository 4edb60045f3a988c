// Stand-in for com.raycoarana:codeinputview (a code-entry view), which no registry serves: a
// view showing a fixed number of digit slots over underlines. It takes digits from the soft
// keyboard or hardware keys, tells its listeners of each digit and of a complete code, and can
// show an error text under the slots.
package com.raycoarana.codeinputview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.InputType
import android.util.AttributeSet
import android.animation.ValueAnimator
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager

class CodeInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    fun interface OnCodeCompleteListener {
        fun onCompleted(code: String)
    }

    fun interface OnDigitInputListener {
        fun onInput(digit: Char)
    }

    fun interface OnEditorActionListener {
        fun onEditorAction(view: View, actionId: Int, event: KeyEvent?): Boolean
    }

    var digits: Int = 4

    private val code = StringBuilder()

    /** Told once the code has all its digits. */
    val codeListeners: MutableList<OnCodeCompleteListener> = ArrayList()

    /** Told of each digit typed. */
    val inputListeners: MutableList<OnDigitInputListener> = ArrayList()

    private var editorActionListener: OnEditorActionListener? = null

    /** Set while the keyboard should be shown when the view gets focus. */
    var showKeyboardRequested: Boolean
        get() = k0
        set(value) { k0 = value }

    /** Whether the keyboard may be hidden once the code is complete. */
    var hideKeyboardEnabled: Boolean = true

    /** Text shown under the slots (setError/getError as in the library). */
    var error: String? = null
        set(message) {
            field = message
            f2 = message?.let {
                StaticLayout.Builder.obtain(it, 0, it.length, S1, if (width > 0) width else ERROR_WIDTH_PX).build()
            }
            invalidate()
        }

    /** Colour of the slot underlines. */
    fun setUnderlineColor(color: Int) {
        linePaint.color = color
        invalidate()
    }

    // Internals under the short names of the library build, which the library's own animator
    // listeners and runnables (package codeinput2) use.

    /** Underline paint; its colour may be animated. */
    @JvmField
    val d: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; strokeWidth = 4f }

    /** Error text paint; its alpha fades the error text in and out. */
    @JvmField
    val S1: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED; textSize = 32f }

    /** The error text laid out under the slots, null without an error. */
    @JvmField
    var f2: Layout? = null

    /** Fraction (0 to 1) by which each underline shrinks towards its centre. */
    @JvmField
    var M1: Float = 0f

    /** Vertical offset of the error text, in pixels. */
    @JvmField
    var v: Float = 0f

    /** Whether the keyboard should be shown (see [showKeyboardRequested]). */
    @JvmField
    var k0: Boolean = true

    /** Whether a completed code plays the completion animations [C1] and [J1]. */
    @JvmField
    var U1: Boolean = false

    /** Completion: the underlines shrink away. */
    @JvmField
    val C1: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener { M1 = it.animatedValue as Float; invalidate() }
    }

    /** Completion: the error text fades out. */
    @JvmField
    val J1: ValueAnimator = ValueAnimator.ofInt(255, 0).apply {
        addUpdateListener { S1.alpha = it.animatedValue as Int; invalidate() }
    }

    /** Listeners of the library's internal completion callback; the app registers none. */
    @JvmField
    val Q: MutableList<Any> = ArrayList()

    /** Shows the keyboard, as requested through [k0]. */
    fun h() = showKeyboard()

    /** Hides the keyboard when [hideKeyboardEnabled] allows it. */
    fun d() {
        if (hideKeyboardEnabled) hideKeyboard()
    }

    private val linePaint: Paint get() = d
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 48f; textAlign = Paint.Align.CENTER }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        setOnClickListener { requestFocus(); showKeyboard() }
    }

    fun getCode(): String = code.toString()

    fun setCode(value: String) {
        code.setLength(0)
        value.filter { it.isDigit() }.take(digits).forEach { code.append(it) }
        invalidate()
    }

    fun setOnEditorActionListener(listener: OnEditorActionListener?) {
        editorActionListener = listener
    }

    /** Runs the editor action as if the keyboard's action key had been pressed. */
    fun performEditorAction(actionCode: Int): Boolean =
        editorActionListener?.onEditorAction(this, actionCode, null) ?: false

    fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, 0)
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /** Adds [c] when it is a digit and there is room; false otherwise. */
    fun addDigit(c: Char): Boolean {
        if (!c.isDigit() || code.length >= digits) return false
        code.append(c)
        error = null
        inputListeners.forEach { it.onInput(c) }
        if (code.length == digits) {
            val complete = code.toString()
            codeListeners.forEach { it.onCompleted(complete) }
            if (hideKeyboardEnabled) hideKeyboard()
        }
        invalidate()
        return true
    }

    fun deleteDigit(): Boolean {
        if (code.isEmpty()) return false
        code.setLength(code.length - 1)
        invalidate()
        return true
    }

    override fun onCheckIsTextEditor(): Boolean = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE
        return object : BaseInputConnection(this, false) {
            override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
                text.forEach { addDigit(it) }
                return true
            }

            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                repeat(beforeLength) { deleteDigit() }
                return true
            }

            override fun performEditorAction(actionCode: Int): Boolean =
                editorActionListener?.onEditorAction(this@CodeInputView, actionCode, null) ?: false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when {
            keyCode == KeyEvent.KEYCODE_DEL -> deleteDigit()
            keyCode == KeyEvent.KEYCODE_ENTER ->
                editorActionListener?.onEditorAction(this, EditorInfo.IME_ACTION_DONE, event)
            event.number.isDigit() -> addDigit(event.number)
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize((digits * SLOT_DP * resources.displayMetrics.density).toInt(), widthMeasureSpec)
        val height = resolveSize((HEIGHT_DP * resources.displayMetrics.density).toInt(), heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = width.toFloat() / digits
        val base = height * 0.6f
        for (i in 0 until digits) {
            val left = i * slot + slot * 0.1f
            val right = (i + 1) * slot - slot * 0.1f
            val shrink = (right - left) * M1 / 2
            canvas.drawLine(left + shrink, base, right - shrink, base, linePaint)
            if (i < code.length) {
                canvas.drawText(code[i].toString(), (left + right) / 2, base - 8f, textPaint)
            }
        }
        f2?.let {
            canvas.save()
            canvas.translate(0f, height - it.height - 4f + v)
            it.draw(canvas)
            canvas.restore()
        }
    }

    private companion object {
        const val SLOT_DP = 40
        const val HEIGHT_DP = 72
        /** Error text width before the view has been laid out. */
        const val ERROR_WIDTH_PX = 480
    }
}
