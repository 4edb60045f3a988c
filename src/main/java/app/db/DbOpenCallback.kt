package app.db

import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.compat.LibraryCalls

/**
 * Holds the support wrapper of the database that a [ClientOpenHelper] opens, so every callback
 * for the same platform database gets the same wrapper. The wrapper is AndroidX's framework
 * database, whose class the library keeps internal, so it is made through its constructor.
 */
class DbOpenCallback {
    private var wrapped: SupportSQLiteDatabase? = null

    /** The wrapper of [database], made anew only when the open database changed. */
    @Synchronized
    fun wrap(database: SQLiteDatabase): SupportSQLiteDatabase {
        val current = wrapped
        if (current != null && LibraryCalls.call(current, "isDelegate", database) == true) return current
        return (wrapperConstructor.newInstance(database) as SupportSQLiteDatabase).also { wrapped = it }
    }

    /** Forgets the wrapper once its database is closed. */
    @Synchronized
    fun clear() {
        wrapped = null
    }

    private companion object {
        val wrapperConstructor by lazy {
            Class.forName("androidx.sqlite.db.framework.FrameworkSQLiteDatabase").getConstructor(SQLiteDatabase::class.java)
        }
    }
}
