package common

import app.analytics2.AppUtils
import app.analytics2.Logger2

/** Small shared helpers of the location screens. */
object Utils {
    /** Debug log line under [tag]. */
    @JvmStatic
    fun log(tag: String, msg: String) = Logger2.log(AppUtils.logger, tag, msg)

    /** Key the cached maps and regions are stored under: the app language. */
    @JvmStatic
    fun getCityKey(): String = AppUtils.getLanguage()
}
