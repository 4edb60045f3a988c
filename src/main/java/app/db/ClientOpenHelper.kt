package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * The platform open helper of a [ClientImpl] database: each open step is handed to [callback]
 * with the database wrapped by [dbRef]. With [allowDataLossOnRecovery], a database that can't be
 * opened is deleted and made anew.
 */
class ClientOpenHelper(
    val context: Context,
    name: String?,
    val dbRef: DbOpenCallback,
    val callback: SupportSQLiteOpenHelper.Callback,
    val allowDataLossOnRecovery: Boolean,
) : SQLiteOpenHelper(context, name, null, callback.version, { db -> callback.onCorruption(dbRef.wrap(db)) }) {

    /** The open database as the support API sees it. */
    fun getSupportDatabase(writable: Boolean): SupportSQLiteDatabase {
        val database = try {
            if (writable) writableDatabase else readableDatabase
        } catch (e: SQLiteException) {
            val name = databaseName
            if (!allowDataLossOnRecovery || name == null) throw e
            // The file is unusable and losing its data is allowed: start with an empty one.
            context.deleteDatabase(name)
            if (writable) writableDatabase else readableDatabase
        }
        return dbRef.wrap(database)
    }

    override fun onConfigure(db: SQLiteDatabase) {
        callback.onConfigure(dbRef.wrap(db))
    }

    override fun onCreate(db: SQLiteDatabase) {
        callback.onCreate(dbRef.wrap(db))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        callback.onUpgrade(dbRef.wrap(db), oldVersion, newVersion)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        callback.onDowngrade(dbRef.wrap(db), oldVersion, newVersion)
    }

    override fun onOpen(db: SQLiteDatabase) {
        callback.onOpen(dbRef.wrap(db))
    }

    override fun close() {
        super.close()
        dbRef.clear()
    }
}
