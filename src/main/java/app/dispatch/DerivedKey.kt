/*
 * Keys a context lookup to a base key; topKey follows nested DerivedKeys down to the innermost
 * non-derived base key.
 */
package app.dispatch

import app.context.ContextElement
import app.context.ContextKey

class DerivedKey(
    baseKey: ContextKey,
    @JvmField val block: (ContextElement) -> ContextElement?
) : kotlin.coroutines.CoroutineContext.Key<ContextElement> {
    @JvmField
    val topKey: ContextKey = if (baseKey is DerivedKey) baseKey.topKey else baseKey
}
