package app.ranges

/** A progression of chars from [first] towards [last] by [step]; the base of [CharRange]. */
open class CharProgression(start: Char, endInclusive: Char, val step: Int = 1) : Iterable<Char> {
    init {
        require(step != 0) { "Step must be non-zero." }
    }

    val first: Char = start

    val last: Char = kotlin.ranges.CharProgression.fromClosedRange(start, endInclusive, step).last

    override fun iterator(): CharIterator =
        kotlin.ranges.CharProgression.fromClosedRange(first, last, step).iterator()
}
