package app.lifecycle

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Launch block that hands a newly created [activity] to [helper]. */
class ActivityLaunchAction(
    val activity: Activity,
    val helper: ActivityHelper,
    val completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = helper.handle(activity)
}
