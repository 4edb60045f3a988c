package app.analytics2

import android.content.Context
import android.os.Build
import android.os.PowerManager

/**
 * Battery-optimisation prompt state: the prompt is due while the system still optimises the app
 * and the user has not chosen to ignore it.
 */
object BatteryHelper {
    private const val PREFS = "battery_optimization"
    private const val KEY_IGNORED = "prompt-ignored"

    @JvmStatic
    fun needsPrompt(context: Context): Boolean {
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_IGNORED, false)) return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return false
        return !power.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** Records the user's choice to ignore (or again see) the prompt. */
    @JvmStatic
    fun markIgnored(context: Context, ignored: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_IGNORED, ignored).apply()
    }
}
