package result

/**
 * Marks an operation still running; toString always returns "IN_PROGRESS".
 */
class InProgress: kotlin.jvm.internal.i_2() {
    override fun toString(): String {
        return "IN_PROGRESS"
    }
}
