package result

/**
 * Marks a completed operation; toString always returns the label "SUCCESS".
 */
class Success: kotlin.jvm.internal.i_2() {
    override fun toString(): String {
        return "SUCCESS"
    }
}
