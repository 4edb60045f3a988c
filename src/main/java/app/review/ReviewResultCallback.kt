/*
 * Adapts a one-argument callback to a suspended coroutine. Depending on caseIndex, it treats the
 * argument either as a ReviewError and resumes the continuation with that exception, or as a
 * ReviewInfo or Unit and resumes normally. Each instance should be invoked at most once, because a
 * continuation can be resumed only once.
 */
package app.review

import app.errors.ReviewError
import kotlinx.coroutines.CancellableContinuation
import ru.rustore.sdk.review.model.ReviewInfo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Lambda

class ReviewResultCallback(
    val continuation: CancellableContinuation<Any?>,
    val caseIndex: Int
) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // Cases 0, 1, 2, 4 and 5 behave the same; only case 3 and the default branch resume with a
        // value. An argument of the wrong type throws ClassCastException before the continuation
        // is touched.
        when (caseIndex) {
            0 -> {
                val error = p1 as ReviewError
                continuation.resumeWithException(error)
            }
            1 -> {
                val error = p1 as ReviewError
                continuation.resumeWithException(error)
            }
            2 -> {
                val error = p1 as ReviewError
                continuation.resumeWithException(error)
            }
            3 -> {
                val reviewInfo = p1 as ReviewInfo
                continuation.resume(reviewInfo)
            }
            4 -> {
                val error = p1 as ReviewError
                continuation.resumeWithException(error)
            }
            5 -> {
                val error = p1 as ReviewError
                continuation.resumeWithException(error)
            }
            else -> {
                p1 as Unit
                continuation.resume(Unit)
            }
        }
    }
}
