/*
 * Defines a context element that serves as its own key, used as a presence marker;
 * ThreadLocalCoroutine adds it to its context when it is absent. plus, get and minusKey go through
 * w_2 helpers, and fold applies the operation once, to this element.
 */
package app.dispatch

import app.context.ContextElement
import app.context.ContextKey
import app.context.CoroutineContext
import kotlin.jvm.internal.w_2

object MarkerElement : ContextElement, kotlin.coroutines.CoroutineContext.Key<MarkerElement> {
    override val key: ContextKey
        get() = this

    override fun plus(context: CoroutineContext): CoroutineContext =
        w_2.y(this, context)

    override fun <E : ContextElement> get(key: kotlin.coroutines.CoroutineContext.Key<E>): E? =
        w_2.o(this, key)

    override fun minusKey(key: ContextKey): CoroutineContext =
        w_2.x(this, key)

    override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R =
        operation(initial, this)
}
