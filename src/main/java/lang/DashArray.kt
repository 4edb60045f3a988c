package lang

/** Short name of Kotlin's Pair. */
typealias DashArray<A, B> = Pair<A, B>
