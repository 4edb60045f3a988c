package app.prefs

import app.core.AppHelper

/** Reads the app's shared preferences by group name. */
object ErrorLogger {
    @JvmStatic
    fun readPreference(group: String, mode: Int, key: String, default: String?): String? =
        AppHelper.appContext.getSharedPreferences(group, mode).getString(key, default)
}
