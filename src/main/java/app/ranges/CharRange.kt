package app.ranges

internal class CharRange(start: Char, endInclusive: Char) : CharProgression(start, endInclusive) {
  /**
   * Checks if the range is empty.
   *
   * The range is empty if its start value is greater than the end value.
   */
  fun isEmpty(): Boolean = first > last

  /**
   * All empty ranges are equal, whatever their bounds.
   */
  override fun equals(other: Any?): Boolean = other is CharRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)

  /**
   * Empty ranges share -1, which keeps hashCode consistent with equals. For example, 'a'..'b'
   * gives 31*97+98 = 3105.
   */
  override fun hashCode(): Int =
    if (isEmpty()) -1 else (31 * first.code + last.code)

  override fun toString(): String = "$first..$last"

  companion object {
    /** An empty range of values of type Char. */
    val EMPTY: CharRange = CharRange('\u0001', '\u0000')
  }
}
