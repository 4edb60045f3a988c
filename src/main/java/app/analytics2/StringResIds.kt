package app.analytics2

import android.content.Context

/** Id of the string resource named [name] (the regional names the screens look up by key). */
fun getStringResId(c: Context, name: String?): Int = SecureSettings.getStringResId(c, name)
