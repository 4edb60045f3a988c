package app.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.Function2
import kotlin.Unit
import bravifen.ResultKt

class LoadUrlAction(
    val url: String?,
    val owner: WebPageFragment,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> {
        return LoadUrlAction(url, owner, completion)
    }

    /**
     * Runs the body straight away and always returns Unit.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? {
        val action = create(scope, completion) as LoadUrlAction
        val unit = Unit.INSTANCE
        action.invokeSuspend(unit)
        return unit
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        ResultKt.throwOnFailure(result)
        // Any exception from loading is swallowed, so the coroutine always completes with Unit and
        // nothing propagates to the scope.
        try {
            val url = this.url
            // A null url leaves the page untouched.
            if (url != null) {
                val webView = owner.webView
                webView.loadUrl(url)
            }
        } catch (e: Exception) {
            // ignored
        }
        return Unit.INSTANCE
    }
}
