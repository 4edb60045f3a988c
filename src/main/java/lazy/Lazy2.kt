package lazy

import java.io.Serializable

/**
 * Thread-safe lazy value: the initializer runs at most once, under this object's lock, and is
 * dropped once the value is stored.
 */
class Lazy2<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = UNSET

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            val first = _value
            if (first !== UNSET) return first as T
            return synchronized(this) {
                val second = _value
                if (second !== UNSET) {
                    second as T
                } else {
                    val computed = initializer!!()
                    _value = computed
                    initializer = null
                    computed
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNSET

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    private object UNSET
}
