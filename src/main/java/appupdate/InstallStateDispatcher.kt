package appupdate

import android.os.Handler
import app.main.SplashFragment
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Where the update manager's install states go: [options] of the flow in progress (null when
 * none is), the [tracker] that reports its steps, and the registered listeners ([holders]), each
 * called on its own handler.
 */
class InstallStateDispatcher(val tracker: UpdateTracker) {

    @Volatile
    var options: AppUpdateOptions? = null

    val holders: MutableList<ListenerHolder> = CopyOnWriteArrayList()

    /** One registered listener: the splash screen and the handler it is called on. */
    class ListenerHolder(val handler: Handler, val delegate: SplashFragment)
}
