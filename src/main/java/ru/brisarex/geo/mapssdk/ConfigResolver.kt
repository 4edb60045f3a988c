package ru.brisarex.geo.mapssdk

import android.content.pm.ApplicationInfo

/** Build configuration of the host app, as far as the SDK needs it. */
object ConfigResolver {
    @Volatile
    private var debug: Boolean = false

    /** Records whether the host app is debuggable or debugging was asked for (called from MapsInit). */
    fun init(applicationInfo: ApplicationInfo?, forceDebug: Boolean = false) {
        debug = forceDebug ||
            (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    }

    fun isDebugConfig(): Boolean = debug
}
