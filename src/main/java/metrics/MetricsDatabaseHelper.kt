package metrics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The database of metrics events waiting for upload. */
class MetricsDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_EVENTS ($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COLUMN_NAME TEXT NOT NULL, $COLUMN_DATA TEXT NOT NULL, $COLUMN_CREATED INTEGER NOT NULL)",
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
        const val TABLE_EVENTS = "events"
        const val COLUMN_ID = "id"
        const val COLUMN_NAME = "name"
        const val COLUMN_DATA = "data"
        const val COLUMN_CREATED = "created_at"
    }
}
