// Stand-in for the RuStore metrics SDK (ru.rustore.sdk:metrics), which no registry serves: the
// periodic job that uploads stored metrics events. Uploading can't happen here (no network), so
// a run ends at once and asks for no reschedule.
package ru.rustore.sdk.metrics.internal.presentation

import android.app.job.JobParameters
import android.app.job.JobService

class SendMetricsEventJobService : JobService() {

    /** Set once the system has stopped the job; a stopped job must not call jobFinished. */
    @JvmField
    var f_2: Boolean = false

    override fun onStartJob(params: JobParameters?): Boolean {
        f_2 = false
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        f_2 = true
        return false
    }
}
