/*
 * Maps an integer tag to an environment name and implements several listener and callback
 * interfaces, many with empty bodies. The companion holds a shared nullable instance, a parser for
 * a JSON settings payload, and an input helper that deletes whole EmojiSpan ranges around a
 * collapsed cursor. That helper widens the cursor by a count of chars or code points on each side,
 * grows the range to cover every overlapping span, then deletes it.
 */
package push.core

import android.text.Editable
import android.text.Selection
import androidx.appcompat.view.menu.MenuBuilder as n_2
import androidx.appcompat.view.menu.MenuPresenter.Callback as y_2
import androidx.core.widget.l_2
import androidx.customview.widget.c_2
import androidx.customview.widget.d_2
import androidx.emoji2.text.EmojiSpan as A_2
import app.tasks.CompleteListener
import com.vk.push.core.remote.config.omicron.OmicronEnvironment
import input.EditSession
import interceptor.ErrorWrapper
import interceptor.Interceptor
import org.json.JSONObject
import settings.ConfigResult
import view.ActionListener
import view.ViewCallback
import view.ViewEvent

public class BuildEnvironment(
    private val tag: Int
) :
    CompleteListener,
    Interceptor,
    OmicronEnvironment,
    ViewCallback,
    ActionListener,
  y_2,
  l_2,
  c_2,
  d_2 {
        /**
         * The scope is ignored; only tag is kept.
         */
        public constructor(scope: kotlinx.coroutines.CoroutineScope?, tag: Int) : this(tag)

        public companion object {
            public var instance: BuildEnvironment? = null

            // Reads is_enabled, is_force and the package_names array into a ConfigResult; a
            // missing key or unconvertible value throws JSONException, which runCatching returns
            // as a failure. For example
            // {"is_enabled":true,"is_force":false,"package_names":["a","a"]} gives the set {a},
            // since duplicates collapse.
            public fun parseSettings(settings: String): Result<ConfigResult> =
                runCatching {
                    val json = JSONObject(settings)
                    val isEnabled = json.getBoolean("is_enabled")

                    val isForce = json.getBoolean("is_force")

                    val jsonArray = json.getJSONArray("package_names")

                    val immutableSet = buildSet<String> {
                        val length = jsonArray.length()

                        // For an empty array the range is 0..-1, so nothing is added and the set
                        // is empty.
                        for (i in 0..length.minus(1)) {
                            val string = jsonArray.getString(i)
                            add(string)
                        }
                    }

                    ConfigResult(immutableSet, isEnabled, isForce)
                }

            // Returns true only if text was deleted. It needs a non-null editable, non-negative
            // counts and a collapsed selection (start equals end, neither -1); otherwise it
            // returns false untouched. With surrogateAware the counts are code points, otherwise
            // chars.
            public fun deleteEmojiSpansAtCursor(
                editSession: EditSession,
                editable: Editable?,
                start: Int,
                end: Int,
                surrogateAware: Boolean
            ): Boolean {
                var deleted = false
                if (editable != null && start >= 0 && end >= 0) {
                    val selectionStart = Selection.getSelectionStart(editable)
                    val selectionEnd = Selection.getSelectionEnd(editable)
                    if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                        var rangeStart: Int
                        var rangeEnd: Int
                        if (surrogateAware) {
                            // Walk back over `start` code points; an unpaired surrogate gives -1
                            rangeStart = -1
                            var index = selectionStart
                            // A plain char costs one; a low surrogate sets the wait flag and the
                            // high surrogate before it completes the pair for one. A lone high or
                            // unpaired low leaves -1; running past the start clamps to 0. Example:
                            // "ab😀" with cursor 4 and start 1 steps over both halves and sets
                            // rangeStart 2.
                            var remaining = Math.max(start, 0)
                            if (index >= 0 && editable.length >= index && remaining >= 0) {
                                var waitingForHighSurrogate = false
                                backward@ while (true) {
                                    if (remaining == 0) {
                                        rangeStart = index
                                        break@backward
                                    }
                                    index--
                                    if (index < 0) {
                                        if (!waitingForHighSurrogate) {
                                            rangeStart = 0
                                        }
                                        break@backward
                                    }
                                    val current = editable[index]
                                    if (waitingForHighSurrogate) {
                                        if (!Character.isHighSurrogate(current)) {
                                            break@backward
                                        }
                                        remaining--
                                        waitingForHighSurrogate = false
                                    } else if (!Character.isSurrogate(current)) {
                                        remaining--
                                    } else if (Character.isHighSurrogate(current)) {
                                        break@backward
                                    } else {
                                        waitingForHighSurrogate = true
                                    }
                                }
                            }

                            // Walk forward over `end` code points; an unpaired surrogate gives -1
                            rangeEnd = -1
                            var endIndex = selectionEnd
                            // Mirrors the backward walk and clamps at textLength. Example: cursor
                            // 0 in "😀b" with end 1 passes both halves and gives rangeEnd 2.
                            var remainingAfter = Math.max(end, 0)
                            val textLength = editable.length
                            if (endIndex >= 0 && textLength >= endIndex && remainingAfter >= 0) {
                                var waitingForLowSurrogate = false
                                forward@ while (true) {
                                    if (remainingAfter == 0) {
                                        rangeEnd = endIndex
                                        break@forward
                                    }
                                    if (endIndex >= textLength) {
                                        if (!waitingForLowSurrogate) {
                                            rangeEnd = textLength
                                        }
                                        break@forward
                                    }
                                    val current = editable[endIndex]
                                    if (waitingForLowSurrogate) {
                                        if (!Character.isLowSurrogate(current)) {
                                            break@forward
                                        }
                                        remainingAfter--
                                        endIndex++
                                        waitingForLowSurrogate = false
                                    } else if (!Character.isSurrogate(current)) {
                                        remainingAfter--
                                        endIndex++
                                    } else if (Character.isLowSurrogate(current)) {
                                        break@forward
                                    } else {
                                        endIndex++
                                        waitingForLowSurrogate = true
                                    }
                                }
                            }

                            // An unpaired surrogate on either side returns false before any span
                            // lookup.
                            if (rangeStart == -1 || rangeEnd == -1) {
                                return deleted
                            }
                        } else {
                            // Char mode clamps instead: cursor 3 with start 5 and end 2 in a
                            // 4-char text gives 0..4.
                            rangeStart = Math.max(selectionStart - start, 0)
                            rangeEnd = Math.min(selectionEnd + end, editable.length)
                        }

                        // Each intersecting EmojiSpan widens the range to its own bounds, so a
                        // partly covered emoji is removed whole; with no spans nothing is deleted
                        // and the result stays false.
                        val spans = editable.getSpans(rangeStart, rangeEnd, A_2::class.java)
                        if (spans != null && spans.size > 0) {
                            for (span in spans) {
                                val spanStart = editable.getSpanStart(span)
                                val spanEnd = editable.getSpanEnd(span)
                                rangeStart = Math.min(spanStart, rangeStart)
                                rangeEnd = Math.max(spanEnd, rangeEnd)
                            }
                            val from = Math.max(rangeStart, 0)
                            val to = Math.min(rangeEnd, editable.length)
                            editSession.beginBatchEdit()
                            editable.delete(from, to)
                            editSession.endBatchEdit()
                            deleted = true
                        }
                    }
                }

                return deleted
            }
        }

        private fun reportFailure(e: Throwable) {}

        private fun reportWarning(e: Throwable) {}

        private fun reportError(e: Throwable) {}

        private fun reportFatal(e: Throwable) {}

        public override fun onViewEvent(event: ViewEvent?) {  }

        public override fun onCallback() {  }

        /**
         * Returning false tells the menu presenter this callback does not handle the submenu.
         */
        public override fun onOpenSubMenu(menu: n_2): Boolean {
        return false
    }

    public override fun onAction() {  }

    /**
     * Tags 10, 11 and 12 give DEV, ALPHA and BETA; any other value, including 0 or negatives,
     * gives RELEASE.
     */
    public override fun name(): String {
        return (when (tag) {
            10 -> "DEV"
            11 -> "ALPHA"
            12 -> "BETA"
            else -> "RELEASE"
        })
    }

    public override fun onCloseMenu(menu: n_2, windowCloseable: Boolean) {  }

    /**
     * Rethrows the wrapped error, so intercept never returns a value.
     */
    public override fun intercept(error: ErrorWrapper): Any? {
    throw error
}

    public override fun onComplete(e: Throwable?) {  }
}
