package dispatch

import android.os.Handler
import android.os.Looper

/** The shared dispatchers: the main thread and the background thread pool. */
object TaskDispatchers {
    @JvmStatic
    val mainDispatcher: TaskDispatcher by lazy { HandlerDispatcher(Handler(Looper.getMainLooper())) }

    @JvmField
    val backgroundDispatcher: Lazy<TaskDispatcher> = lazy { ThreadPoolDispatcher() }
}
