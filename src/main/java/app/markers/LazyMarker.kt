package app.markers

/** Any Kotlin function value: a callback whose arity the caller knows. */
typealias LazyMarker = kotlin.Function<*>
