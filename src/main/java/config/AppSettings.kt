package config

/** App-wide switch that a dialog's "turn off" button (MenuClickListener mode 12) clears. */
object AppSettings {
    @JvmStatic
    @Volatile
    var enabled: Boolean = true
}
