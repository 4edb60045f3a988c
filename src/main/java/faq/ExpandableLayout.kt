package faq

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.doOnNextLayout
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** A container whose content changes size; [updateLayout] re-measures it and waits for the new layout. */
class ExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /** Asks for a new layout pass and resumes once it has happened. */
    suspend fun updateLayout() {
        suspendCancellableCoroutine { continuation ->
            doOnNextLayout { if (continuation.isActive) continuation.resume(Unit) }
            requestLayout()
        }
    }
}
