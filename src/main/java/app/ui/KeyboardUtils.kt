package app.ui

/** Text checks for typed input. */
object KeyboardUtils {

    /**
     * The Cyrillic letters of [text] with their positions, or null when it has none (a Cyrillic
     * letter in an e-mail address is usually a wrong keyboard layout).
     */
    @JvmStatic
    fun getCyrillicPairs(text: String): List<Pair<Int, Char>>? {
        val pairs = text.withIndex()
            .filter { Character.UnicodeBlock.of(it.value) == Character.UnicodeBlock.CYRILLIC }
            .map { it.index to it.value }
        return pairs.ifEmpty { null }
    }
}
