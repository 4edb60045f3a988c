package settings

/** A stored on/off flag. */
data class FlagState(
    val enabled: Boolean,
)
