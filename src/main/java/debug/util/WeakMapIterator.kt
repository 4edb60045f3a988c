/*
 * Iterates a CardViewHolder's parallel keys and values by index, yielding transform(key, value)
 * only for slots whose key reference still resolves and whose value, unwrapped from an
 * Initializer, is non-null; init positions the iterator on the first such slot.
 */
package debug.util

import java.util.NoSuchElementException

internal class WeakMapIterator(
    private val cache: CardViewHolder,
    private val transform: (Any, Any) -> Any?
) : MutableIterator<Any?> {
    private var index: Int = -1

    lateinit var value: Any
        private set

    lateinit var key: Any
        private set

    init {
        advance()
    }

    fun advance() {
        while (++index < cache.size) {
            val ref = cache.keys.get(index) ?: continue
            key = ref.get() ?: continue
            val element = cache.values.get(index)
            val resolved = if (element is Initializer) element.value else element
            if (resolved != null) {
                value = resolved
                return
            }
        }
    }

    /**
     * index reaches cache.size once advance() finds no further live slot, which ends iteration.
     */
    override fun hasNext(): Boolean = index < cache.size

    override fun next(): Any? {
        if (index >= cache.size) {
            throw NoSuchElementException()
        }
        val result = transform(key, value)
        advance()
        return result
    }

    override fun remove(): Unit = throw UnsupportedOperationException("not implemented")
}
