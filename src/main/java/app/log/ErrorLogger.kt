package app.log

import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.cyvezo.transport.App

/** Small view and settings helpers the screens share under this name. */
object ErrorLogger {

    /** Sets the text colour of [view] from the colour resource [colorRes]. */
    @JvmStatic
    fun applyTextColor(view: TextView, colorRes: Int) {
        view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }

    /** Sets the text of [view] from the string resource [stringRes]. */
    @JvmStatic
    fun setTextResource(view: TextView, stringRes: Int) {
        view.setText(stringRes)
    }

    /** Reads [key] from the shared preferences file [name] opened with [mode]. */
    @JvmStatic
    fun getString(name: String, mode: Int, key: String, default: String?): String? =
        App.getAppContext().getSharedPreferences(name, mode).getString(key, default)

    @JvmStatic
    fun setTextColorRes(view: TextView, colorRes: Int) = applyTextColor(view, colorRes)

    @JvmStatic
    fun getPreference(name: String, mode: Int, key: String, default: String?): String? = getString(name, mode, key, default)

    @JvmStatic
    fun getPrefString(name: String, mode: Int, key: String, default: String?): String? = getString(name, mode, key, default)

    /** Name of a WorkManager state given as its ordinal + 1 (1 ENQUEUED ... 6 CANCELLED). */
    @JvmStatic
    fun getErrorText(state: Int): String =
        androidx.work.WorkInfo.State.values().getOrNull(state - 1)?.name ?: "UNKNOWN"

    /** Reads int [key] from the shared preferences file [name] opened with [mode]. */
    @JvmStatic
    fun getIntPreference(mode: Int, default: Int, name: String, key: String): Int =
        App.getAppContext().getSharedPreferences(name, mode).getInt(key, default)

    @JvmStatic
    fun readSetting(name: String, mode: Int, key: String, default: String?): String? = getString(name, mode, key, default)

    @JvmStatic
    fun readString(name: String, mode: Int, key: String, default: String?): String? = getString(name, mode, key, default)
}
