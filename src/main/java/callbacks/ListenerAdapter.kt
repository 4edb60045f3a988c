package callbacks

/**
 * Hands each value on to [listener]. [kind] names the event it carries: 0 a location update,
 * 1 a map error.
 */
class ListenerAdapter<T>(
    val kind: Int,
    private val listener: (T) -> Unit,
) : (T) -> Unit {
    override fun invoke(value: T) {
        listener(value)
    }
}
