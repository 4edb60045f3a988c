package a

/** Hilt's Preconditions.checkState under its short name. */
object c_2 {
    @JvmStatic
    fun d(expression: Boolean, message: String) {
        check(expression) { message }
    }
}
