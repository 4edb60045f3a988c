package bravifen

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

/** Insertion statement for WorkManager's key-value tables; kind 1 writes [Preference] rows. */
class InsertAdapter(database: RoomDatabase, private val kind: Int) : EntityInsertionAdapter<Any?>(database) {

    override fun createQuery(): String = when (kind) {
        1 -> "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)"
        else -> throw IllegalArgumentException("No insert statement for kind $kind")
    }

    override fun bind(statement: SupportSQLiteStatement, entity: Any?) {
        val preference = entity as Preference
        statement.bindString(1, preference.key)
        val value = preference.value
        if (value == null) statement.bindNull(2) else statement.bindLong(2, value)
    }
}
