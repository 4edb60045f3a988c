package app.db

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * A SQLite open helper on the platform database (AndroidX's framework helper), keeping the
 * settings it was made with. With [noBackup] a named database lives under noBackupFilesDir.
 */
class ClientImpl(
    val context: Context,
    override val databaseName: String?,
    val callbackConfig: SupportSQLiteOpenHelper.Callback,
    val noBackup: Boolean,
    val allowDataLossOnRecovery: Boolean,
) : SupportSQLiteOpenHelper {

    private val delegate: SupportSQLiteOpenHelper = FrameworkSQLiteOpenHelperFactory().create(
        SupportSQLiteOpenHelper.Configuration.builder(context)
            .name(databaseName)
            .callback(callbackConfig)
            .noBackupDirectory(noBackup)
            .allowDataLossOnRecovery(allowDataLossOnRecovery)
            .build()
    )

    /** Last value given to [setWriteAheadLoggingEnabled]. */
    var useWriteAheadLogging: Boolean = false
        private set

    override val writableDatabase get() = delegate.writableDatabase

    override val readableDatabase get() = delegate.readableDatabase

    override fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        useWriteAheadLogging = enabled
        delegate.setWriteAheadLoggingEnabled(enabled)
    }

    override fun close() = delegate.close()
}
