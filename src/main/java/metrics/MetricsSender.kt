package metrics

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import ru.rustore.sdk.metrics.MetricsEvent

/**
 * Keeps metrics events in [MetricsDatabaseHelper]'s database and uploads them in batches to the
 * stats endpoint. An event stays stored until a batch holding it is accepted by the server.
 */
class MetricsSender(context: Context) {
    private val appContext = context.applicationContext ?: context

    // The database, with write-ahead logging on so that reads can run alongside a write.
    private val database: SQLiteDatabase by lazy {
        MetricsDatabaseHelper(appContext).writableDatabase.also { it.enableWriteAheadLogging() }
    }

    private val endpoint: URL = URI(STATS_HOST).resolve(BATCH_PATH).toURL()

    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "metrics-sender").apply { isDaemon = true }
    }

    /** Stores [event] for the next upload; the stored row id, or -1 when it could not be stored. */
    fun send(event: MetricsEvent): Long {
        val values = ContentValues()
        values.put(MetricsDatabaseHelper.COLUMN_NAME, event.eventName)
        values.put(MetricsDatabaseHelper.COLUMN_DATA, JSONObject(event.eventData).toString())
        values.put(MetricsDatabaseHelper.COLUMN_CREATED, System.currentTimeMillis())
        return database.insert(MetricsDatabaseHelper.TABLE_EVENTS, null, values)
    }

    /** Uploads the stored events on the sender's own thread. */
    fun flush() {
        executor.execute { process() }
    }

    /** Uploads the stored events now, batch by batch, until none is left or an upload fails. */
    @Synchronized
    fun process() {
        while (true) {
            val ids = ArrayList<Long>()
            val events = JSONArray()
            database.query(
                MetricsDatabaseHelper.TABLE_EVENTS,
                null, null, null, null, null,
                MetricsDatabaseHelper.COLUMN_ID,
                BATCH_SIZE.toString(),
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(MetricsDatabaseHelper.COLUMN_ID)))
                    events.put(
                        JSONObject()
                            .put("eventName", cursor.getString(cursor.getColumnIndexOrThrow(MetricsDatabaseHelper.COLUMN_NAME)))
                            .put("eventData", JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(MetricsDatabaseHelper.COLUMN_DATA))))
                            .put("timestamp", cursor.getLong(cursor.getColumnIndexOrThrow(MetricsDatabaseHelper.COLUMN_CREATED))),
                    )
                }
            }
            if (ids.isEmpty()) return
            val batch = JSONObject().put("events", events)
            if (!upload(batch)) return
            database.delete(
                MetricsDatabaseHelper.TABLE_EVENTS,
                "${MetricsDatabaseHelper.COLUMN_ID} IN (${ids.joinToString(",")})",
                null,
            )
            if (ids.size < BATCH_SIZE) return
        }
    }

    // True when the server accepted the batch (a 2xx answer).
    private fun upload(batch: JSONObject): Boolean {
        val connection = try {
            endpoint.openConnection() as HttpURLConnection
        } catch (e: IOException) {
            Log.w(TAG, "metrics upload failed", e)
            return false
        }
        return try {
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(batch.toString().toByteArray(Charsets.UTF_8)) }
            connection.responseCode in 200..299
        } catch (e: IOException) {
            Log.w(TAG, "metrics upload failed", e)
            false
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TAG = "MetricsSender"
        const val STATS_HOST = "https://stats.rustore.ru"
        const val BATCH_PATH = "/v1/send_custom_event_batch"
        const val BATCH_SIZE = 50
        const val TIMEOUT_MS = 10_000
    }
}
