/*
 * Holds a key with a nullable long value; insertPreference takes one to write.
 */
package bravifen

data class Preference(
    val key: String,
    val value: Long?
)
