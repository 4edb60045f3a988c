package metrics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The database of metrics events waiting for upload. */
class MetricsDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_EVENTS ($COLUMN_UUID TEXT PRIMARY KEY NOT NULL, $COLUMN_EVENT BLOB NOT NULL)",
        )
    }

    // Waiting events are only a cache of what is still to be sent, so a new schema starts empty.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_EVENTS")
        onCreate(db)
    }

    companion object {
        const val DATABASE_NAME = "rustore_metrics.db"
        const val VERSION = 1
        // The table the metrics client's store step (DispatchFunction kind 9) writes to.
        const val TABLE_EVENTS = "metrics_event_table"
        const val COLUMN_UUID = "uuid"
        const val COLUMN_EVENT = "metrics_event"
    }
}
