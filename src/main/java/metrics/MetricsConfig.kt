package metrics

import android.content.Context

/** Settings of a metrics client. */
class MetricsConfig(@JvmField val context: Context)
