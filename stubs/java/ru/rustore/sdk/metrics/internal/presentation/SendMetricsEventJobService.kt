// Stand-in for the RuStore metrics SDK (ru.rustore.sdk:metrics), which no registry serves: the
// periodic job that uploads stored metrics events. A run hands the upload to the metrics sender's
// own thread and ends at once, asking for no reschedule.
package ru.rustore.sdk.metrics.internal.presentation

import android.app.job.JobParameters
import android.app.job.JobService
import app.core.MetricsComponent

class SendMetricsEventJobService : JobService() {

    /** Set once the system has stopped the job; a stopped job must not call jobFinished. */
    @JvmField
    var f_2: Boolean = false

    /** The process's metrics parts, made on first use. */
    @JvmField
    val c: Lazy<MetricsComponent> = lazy { MetricsComponent.create(this) }

    override fun onStartJob(params: JobParameters?): Boolean {
        f_2 = false
        c.value.sender.flush()
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        f_2 = true
        return false
    }
}
