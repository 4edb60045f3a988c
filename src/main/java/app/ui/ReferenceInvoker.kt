/*
 * Acts as a callable two-argument function reference whose target is chosen by kind. Kinds 0 and 1
 * pass a TransactionEntry and a continuation to the process method of a news or operations
 * adapter. Any other kind treats the arguments as an activity and an optional bundle, and starts
 * an ActivityLaunchAction in the helper's coroutine scope.
 */
package app.ui

import android.app.Activity
import android.os.Bundle
import app.cardlist.NewsAdapter2
import app.cardlist.OperationsAdapter
import kotlin.coroutines.Continuation
import a.CoroutineLauncher
import app.data.TransactionEntry
import app.lifecycle.ActivityHelper
import app.lifecycle.ActivityLaunchAction
import kotlin.jvm.internal.FunctionReferenceImpl

class ReferenceInvoker(
    arity: Int, receiver: Any?, ownerClass: Class<*>?, name: String,
    descriptor: String, flags: Int,
    val kind: Int
) : FunctionReferenceImpl(arity, receiver, ownerClass, name, descriptor, flags),
    Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> (this.receiver as NewsAdapter2).process(p1 as TransactionEntry, p2 as Continuation<Any?>)
        1 -> (this.receiver as OperationsAdapter).process(p1 as TransactionEntry, p2 as Continuation<Any?>)
        else -> {
            val activity = p1 as Activity
            val savedInstanceState = p2 as Bundle?
            val host = this.receiver as ActivityHelper
            CoroutineLauncher.launch(
                host.scope, null, null, ActivityLaunchAction(activity, host, null), 3
            )
            // The launch only starts the coroutine, so this branch returns Unit at once.
            Unit
        }
    }
}
