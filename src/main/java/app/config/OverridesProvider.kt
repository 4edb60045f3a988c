package app.config

import review.remote.CallbackProvider

/**
 * Settings given to the review module at creation ([overrides]); a key that is not overridden
 * yields null, so the client keeps its default. [kind] is the tag the module builds it with.
 */
class OverridesProvider(
    val overrides: Map<*, *>,
    val kind: Int
) : CallbackProvider {
    override fun get(key: String): Any? = overrides[key]
}
