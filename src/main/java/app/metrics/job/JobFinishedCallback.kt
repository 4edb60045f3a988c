/*
 * When invoked, tells the job service that its job is finished, without asking for a reschedule,
 * unless the service's f_2 flag is set. The argument is ignored and Unit is returned.
 */
package app.metrics.job

import android.app.job.JobParameters
import ru.rustore.sdk.metrics.internal.presentation.SendMetricsEventJobService

class JobFinishedCallback(
    val service: SendMetricsEventJobService,
    val parameters: JobParameters?,
    val selector: Int,
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // Every selector value runs the same steps.
        when (selector) {
            0 -> {
                val jobService = service
                val params = parameters
                if (!jobService.f_2) {
                    jobService.jobFinished(params, false)
                }
            }
            else -> {
                val jobService = service
                val params = parameters
                if (!jobService.f_2) {
                    jobService.jobFinished(params, false)
                }
            }
        }
        return Unit
    }
}
