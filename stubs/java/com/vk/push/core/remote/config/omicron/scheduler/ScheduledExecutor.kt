// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// runs remote config updates later, on one background thread.
package com.vk.push.core.remote.config.omicron.scheduler

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class ScheduledExecutor {
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    fun isActive(): Boolean = !executor.isShutdown

    fun schedule(task: ScheduledTask, delay: Long, unit: TimeUnit) {
        executor.schedule({ task.executeTask() }, delay, unit)
    }

    fun shutdown() {
        executor.shutdown()
    }

    // The task's method is executeTask here: app.ui.TaskDispatcher is also a datatransport critical
    // section, whose execute() it could not declare beside this one.
    fun interface ScheduledTask {
        fun executeTask(): TaskResult
    }

    enum class TaskResult { SUCCESS, FAIL }
}
