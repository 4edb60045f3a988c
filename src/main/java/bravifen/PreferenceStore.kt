/*
 * Wraps two untyped slots, primary and secondary, plus a kind number, all filled by whichever
 * constructor ran. Each member casts these slots back to the type one constructor stored.
 * findLongValue and insertPreference need the WorkDatabase_Impl constructor, host and scheme need
 * the suffix constructor, and matchedText needs the Matcher constructor. Calling a member on an
 * instance built another way fails at its cast. toString is the only member that switches on kind.
 */
package bravifen

import android.bluetooth.BluetoothManager
import android.content.Context
import android.database.Cursor
import androidx.constraintlayout.core.PriorityGoalRow
import androidx.constraintlayout.core.SolverVariable
import androidx.constraintlayout.core.goalStrengths
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomDatabase
import androidx.work.impl.WorkDatabase_Impl
import com.vk.push.common.HostInfoProvider
import dbutil.DbQueries
import kotlin.jvm.internal.w_2
import lambdas.LambdaGroup
import model.NamedItem
import java.util.Collections
import java.util.IdentityHashMap
import java.util.regex.Matcher

class PreferenceStore : HostInfoProvider {

    // Selects the role this instance plays (see the constructors and toString)
    @JvmField
    val kind: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    val secondary: Any?

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * The host becomes relay.<suffix>.service.example and the scheme is always https; for example,
     * suffix "eu" gives host relay.eu.service.example.
     */
    constructor(suffix: String) {
        kind = 7
        primary = String.format("relay.%s.service.example", suffix)
        secondary = "https"
    }

    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {
                // For kind 3, primary holds the Bluetooth adapter and secondary holds its LE
                // scanner; any other kind keeps the context in primary.
                val manager = context.getSystemService("bluetooth") as BluetoothManager
                val adapter = manager.adapter
                primary = adapter
                secondary = adapter.bluetoothLeScanner
            }
            else -> {
                primary = context
                secondary = w_2.v(LambdaGroup(this, 15))
            }
        }
    }

    constructor(database: WorkDatabase_Impl) {
        kind = 0
        primary = database
        // This adapter is bound to the same database and is the writer that insertPreference casts
        // secondary back to.
        secondary = InsertAdapter(database, 1)
    }

    constructor(database: RoomDatabase) {
        kind = 6
        primary = database
        // The set is identity based, so members are compared by reference, not by equals.
        secondary = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    }

    constructor(row: PriorityGoalRow) {
        kind = 5
        // Only secondary is set here, so primary stays null.
        secondary = row
    }

    constructor(matcher: Matcher?, input: String) {
        kind = 8
        primary = matcher
        secondary = input
    }

    fun findLongValue(key: String?): Long? {
        // The query has one bind slot. A null key binds SQL NULL, which `=` never matches, so the
        // lookup then returns null.
        val query = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        if (key == null) query.bindNull(1) else query.bindString(1, key)
        val database: RoomDatabase = primary as WorkDatabase_Impl
        // This is Room's guard against running this blocking query inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = DbQueries.query(database, query, false)
        try {
            // Only the first row is read; null comes back both when no row matches and when that
            // row's long_value is NULL.
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            cursor.close()
            query.release()
        }
    }

    fun matchedText(): String = (primary as Matcher).group()

    fun insertPreference(preference: Preference?) {
        val database: RoomDatabase = primary as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        // setTransactionSuccessful is reached only if insert returns, so an insert that throws is
        // rolled back by endTransaction.
        database.beginTransaction()
        try {
            (secondary as InsertAdapter).insert(preference)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override val host: String
        get() = primary as String

    override val scheme: String
        get() = secondary as String

    /** The context given to the (context, kind) constructor. */
    val context: Any?
        get() = primary

    override fun toString(): String {
        when (kind) {
            5 -> {
                // Kind 5 builds "[ ", then the nine strengths when primary is a SolverVariable,
                // then "] " and the variable; with primary null the result is "[ ] null".
                val variable = primary as SolverVariable?
                var text = "[ "
                if (variable != null) {
                    // Lists the first nine goal strengths.
                    for (i in 0 until 9) {
                        text = text + (primary as SolverVariable).goalStrengths[i] + " "
                    }
                }
                return text + "] " + (primary as SolverVariable?)
            }
            else -> return super.toString()
        }
    }

    companion object {
        // True for an empty list; any element fails, a null one after reading the item's name
        @JvmStatic
        fun allMatch(item: NamedItem, list: List<*>): Boolean {
            if (list.isEmpty()) {
                return true
            }
            val iterator = list.iterator()
            if (iterator.hasNext()) {
                if (iterator.next() == null) {
                    item.name!!
                    throw NullPointerException()
                }
                throw ClassCastException()
            }
            return false
        }
    }
}
