/*
 * Acts as the base for dispatchers that serve as the continuation interceptor in a coroutine
 * context, with subclasses supplying dispatch. get and minusKey treat both the plain
 * ContinuationInterceptor key and a DerivedKey bound to this element's key as naming this element.
 * limitedParallelism validates the count with checkParallelism and wraps this dispatcher in a
 * LimitedDispatcher.
 */
package app.dispatch

import app.context.AbstractContextElement
import app.context.ContextElement
import app.context.ContextKey
import app.context.ContinuationInterceptor
import app.context.CoroutineContext
import app.context.EmptyContext
import threading.LimitedDispatcher
import threading.checkParallelism

abstract class BaseDispatcher :
    AbstractContextElement(ContinuationInterceptor),
    ContinuationInterceptor {

    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    open fun dispatchYield(context: CoroutineContext, block: Runnable) {
        dispatch(context, block)
    }

    /**
     * Returns false only when this is an ImmediateDispatcher, and true for every other dispatcher.
     */
    open fun isDispatchNeeded(context: CoroutineContext): Boolean = this !is ImmediateDispatcher

    open fun limitedParallelism(
        parallelism: Int,
        name: String?
    ): BaseDispatcher {
        checkParallelism(parallelism)
        return LimitedDispatcher(this, parallelism, name)
    }

    /**
     * A DerivedKey matches when it is this element's key or its topKey equals that key; block then
     * chooses the result and may return null. For example, DEFAULT_KEY has topKey
     * ContinuationInterceptor, and its block returns this element cast to BaseDispatcher.
     */
    final override fun <E : ContextElement> get(key: kotlin.coroutines.CoroutineContext.Key<E>): E? {
        var element: ContextElement? = null
        if (key is DerivedKey) {
            val ownKey = this.key
            if (ownKey === key || key.topKey === ownKey) {
                element = key.block(this)
            }
        } else if (ContinuationInterceptor === key) {
            element = this
        }
        return element as E?
    }

    override fun toString(): String = "${javaClass.simpleName}@${identityHex(this)}"

    /**
     * Mirrors get: the result is EmptyContext exactly when get with the same key would return
     * non-null, and otherwise the context is returned unchanged.
     */
    final override fun minusKey(key: ContextKey): CoroutineContext {
        if (key is DerivedKey) {
            val ownKey = this.key
            if ((ownKey === key || key.topKey === ownKey) && key.block(this) != null) {
                return EmptyContext
            }
        } else if (ContinuationInterceptor === key) {
            return EmptyContext
        }
        return this
    }

    companion object {
        /**
         * block returns null for any element that is not a BaseDispatcher, so get yields null
         * instead of an element of the wrong type.
         */
        @JvmField
        val DEFAULT_KEY = DerivedKey(ContinuationInterceptor) { element -> element as? BaseDispatcher }
    }
}
