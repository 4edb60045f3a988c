package executors

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Process-wide component holding the shared runtime services. */
class AppComponent private constructor() {
    @JvmField
    val runtime: Runtime = Runtime()

    /** Background work that needs no particular thread. */
    class Runtime {
        @JvmField
        val executorService: ExecutorService = Executors.newCachedThreadPool()
    }

    companion object {
        private val instance: AppComponent by lazy { AppComponent() }

        @JvmStatic
        fun get(): AppComponent = instance
    }
}
