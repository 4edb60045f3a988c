/*
 * Compares Comparable values in a direction fixed by an order code, and provides two shared
 * instances, one for each direction.
 */
package sorting

// Order 0 compares in natural order, any other value in reverse order
class OrderComparator(@JvmField val order: Int) : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return when(order) {
            0 -> a.compareTo(b)
            else -> b.compareTo(a)
        }
    }

    /**
     * Returns the shared opposite instance instead of wrapping this one; order 5, like any
     * non-zero order, gives NATURAL_ORDER.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return when(order) {
            0 -> REVERSE_ORDER
            else -> NATURAL_ORDER
        }
    }

    companion object {
        @JvmField
        val NATURAL_ORDER: OrderComparator = OrderComparator(0)
        @JvmField
        val REVERSE_ORDER: OrderComparator = OrderComparator(1)
    }
}
