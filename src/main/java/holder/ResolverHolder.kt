package holder

import lookup.Resolver

/** Holds the [Resolver] a factory built. */
class ResolverHolder(
    val resolver: Resolver,
)
