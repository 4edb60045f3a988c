/*
 * Holds a push token string with value-based equality from the data class.
 */
package pushtoken

data class PushToken(
    val value: String,
)
