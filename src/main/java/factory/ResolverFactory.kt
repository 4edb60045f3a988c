package factory

import holder.ResolverHolder

/** Builds a new [ResolverHolder] on each call. */
fun interface ResolverFactory {
    operator fun invoke(): ResolverHolder
}
