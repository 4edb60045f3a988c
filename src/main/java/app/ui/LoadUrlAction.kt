/*
 * Loads a URL into the owner fragment's web view when the URL is non-null, for running as a
 * coroutine body. Any exception raised while loading is caught and dropped, and the result is
 * Unit.
 */
package app.ui

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import bravifen.ResultKt

class LoadUrlAction(
    val url: String?,
    val owner: WebPageFragment,
    completion: Continuation<Any?>?
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val unit = Unit
        invokeSuspend(unit)
        return unit
    }

    fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        ResultKt.throwOnFailure(result)
        try {
            val url = this.url
            if (url != null) {
                val webView = owner.webView
                webView.loadUrl(url)
            }
        } catch (e: Exception) {
            // ignored
        }
        return Unit
    }
}
