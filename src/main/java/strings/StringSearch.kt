package strings

/** Substring test for Java callers (StringSearchKt.contains). */
fun contains(text: String, part: String): Boolean = text.contains(part)
