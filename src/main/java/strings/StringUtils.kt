package strings

/** Prefix and suffix tests for Java callers (the deep-link helpers in kotlin.jvm.internal.w_2). */
object StringUtils {
    @JvmStatic fun startsWith(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)

    @JvmStatic fun endsWith(text: String, suffix: String, ignoreCase: Boolean): Boolean = text.endsWith(suffix, ignoreCase)
}
