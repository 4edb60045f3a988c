package metrics

import android.database.sqlite.SQLiteDatabase

/** The metrics event database (table metrics_event_table: uuid, metrics_event); opened on first use. */
class MetricsDatabase(@JvmField val database: Lazy<SQLiteDatabase>)
