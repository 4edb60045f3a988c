package settings

/** A parsed remote setting: whether it is on, whether it is forced, and the packages it names. */
data class ConfigResult(
    val packageNames: Set<String>,
    val isEnabled: Boolean,
    val isForce: Boolean,
)
