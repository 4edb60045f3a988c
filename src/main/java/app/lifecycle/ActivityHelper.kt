package app.lifecycle

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [onActivityCreated] in [scope] for each activity it is told of (see ReferenceInvoker kind 2,
 * which launches an [ActivityLaunchAction] for it).
 */
class ActivityHelper(
    val scope: CoroutineScope,
    private val onActivityCreated: suspend (Activity) -> Unit
) {
    suspend fun handle(activity: Activity) = onActivityCreated(activity)
}
