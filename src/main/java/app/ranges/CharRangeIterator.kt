/*
 * Walks chars from start toward endInclusive by step and stops once the value equals the end.
 * Example: for 'a'..'c' with step 1, next() returns 97, then 98, then 99; 99 matches the end,
 * which clears hasNextElement, and 'c' is returned.
 */
package app.ranges

internal class CharRangeIterator(start: Char, endInclusive: Char, private val step: Int) : Iterator<Char> {
  private val end = endInclusive.code
  private var hasNextElement: Boolean = if (step > 0) start <= endInclusive else start >= endInclusive
  /**
   * For an empty range, nextValue is set to the end, so a call to next() reaches the end check and
   * throws NoSuchElementException.
   */
  private var nextValue: Int = if (hasNextElement) start.code else end

  override fun hasNext(): Boolean = hasNextElement

  override fun next(): Char {
    val value = nextValue
    if (value == end) {
      if (!hasNextElement) throw NoSuchElementException()
      hasNextElement = false
    }
    else {
      nextValue += step
    }
    return value.toChar()
  }
}
