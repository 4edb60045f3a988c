package app.text

/** Kotlin's String.take under the name the adapters call: the first [n] characters. */
fun String.takeFirst(n: Int): String = take(n)

object StringUtils {
    /** Kotlin's String.replace: every [oldValue] in [text] becomes [newValue]. */
    @JvmStatic
    fun replaceAll(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)
}
