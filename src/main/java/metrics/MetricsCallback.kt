package metrics

import android.util.Log

/** Result callbacks of a metrics client's background work: kind 0 on success, any other kind on error. */
class MetricsCallback(private val client: MetricsClient, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        if (kind != 0) {
            Log.w("MetricsClient", "Metrics work failed for ${client.config.context.packageName}", result as? Throwable)
        }
    }
}
