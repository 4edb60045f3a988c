// Stand-in for com.raycoarana:codeinputview (a code-entry view), which no registry serves: a
// view showing a fixed number of digit slots over underlines. It takes digits from the soft
// keyboard or hardware keys, tells its listeners of each digit and of a complete code, and can
// show an error text under the slots.
package com.raycoarana.codeinputview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputType
import android.util.AttributeSet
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

    var digits: Int = 6

    private val code = StringBuilder()

    /** Told once the code has all its digits. */
    val codeListeners: MutableList<OnCodeCompleteListener> = ArrayList()

    /** Told of each digit typed. */
    val inputListeners: MutableList<OnDigitInputListener> = ArrayList()

    private var editorActionListener: OnEditorActionListener? = null

    /** Set while the keyboard should be shown when the view gets focus. */
    var showKeyboardRequested: Boolean = true

    /** Whether the keyboard may be hidden once the code is complete. */
    var hideKeyboardEnabled: Boolean = true

    /** Text shown under the slots (setError/getError as in the library). */
    var error: String? = null
        set(message) {
            field = message
            invalidate()
        }

    /** Colour of the slot underlines. */
    fun setUnderlineColor(color: Int) {
        linePaint.color = color
        invalidate()
    }

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; strokeWidth = 4f }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 48f; textAlign = Paint.Align.CENTER }
    private val errorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED; textSize = 32f }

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
            canvas.drawLine(left, base, right, base, linePaint)
            if (i < code.length) {
                canvas.drawText(code[i].toString(), (left + right) / 2, base - 8f, textPaint)
            }
        }
        error?.let { canvas.drawText(it, 0f, height - 4f, errorPaint) }
    }

    private companion object {
        const val SLOT_DP = 40
        const val HEIGHT_DP = 72
    }
}
