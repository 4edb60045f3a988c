package appupdate

import analytics.EventSender
import android.content.Context

/** Reports the steps of an update flow as analytics events. */
class UpdateTracker(val context: Context) {

    /** The event fields that name the update type (0 flexible, 1 immediate, 2 silent). */
    fun describeType(type: Int): Map<String, String> = mapOf(
        "updateType" to when (type) {
            0 -> "FLEXIBLE"
            1 -> "IMMEDIATE"
            2 -> "SILENT"
            else -> type.toString()
        }
    )

    /** Reports that installing an update of [type] failed with [errorCode]. */
    fun logInstallError(type: Int, errorCode: String) {
        val event = AppUpdateEvent("updateStart.error", describeType(type) + ("errorCode" to errorCode))
        EventSender.send(context, context.packageName, event)
    }
}
