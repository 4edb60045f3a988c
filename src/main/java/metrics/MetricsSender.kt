package metrics

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.UUID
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

    /**
     * The database, with write-ahead logging on so that reads can run alongside a write; the
     * process's metrics client (CoreComponents) stores its events through the same connection.
     */
    val databaseLazy: Lazy<SQLiteDatabase> = lazy {
        MetricsDatabaseHelper(appContext).writableDatabase.also { it.enableWriteAheadLogging() }
    }

    private val database: SQLiteDatabase get() = databaseLazy.value

    private val endpoint: URL = URI(STATS_HOST).resolve(BATCH_PATH).toURL()

    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "metrics-sender").apply { isDaemon = true }
    }

    /** Stores [event] for the next upload, as the metrics client does; the row id, or -1 when it could not be stored. */
    fun send(event: MetricsEvent): Long {
        val values = ContentValues()
        values.put(MetricsDatabaseHelper.COLUMN_UUID, UUID.randomUUID().toString())
        values.put(MetricsDatabaseHelper.COLUMN_EVENT, androidx.emoji2.text.c_2.e(event).toByteArray(Charsets.UTF_8))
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
            val ids = ArrayList<String>()
            val events = JSONArray()
            database.query(
                MetricsDatabaseHelper.TABLE_EVENTS,
                null, null, null, null, null,
                "rowid",
                BATCH_SIZE.toString(),
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(cursor.getColumnIndexOrThrow(MetricsDatabaseHelper.COLUMN_UUID)))
                    events.put(JSONObject(String(cursor.getBlob(cursor.getColumnIndexOrThrow(MetricsDatabaseHelper.COLUMN_EVENT)), Charsets.UTF_8)))
                }
            }
            if (ids.isEmpty()) return
            val batch = JSONObject().put("events", events)
            if (!upload(batch)) return
            database.delete(
                MetricsDatabaseHelper.TABLE_EVENTS,
                "${MetricsDatabaseHelper.COLUMN_UUID} IN (${ids.joinToString(",") { "?" }})",
                ids.toTypedArray(),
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
