/*
 * Adapts a platform SQLiteStatement to the androidx SupportSQLiteStatement interface. Insert and
 * update/delete execution pass straight through to the wrapped statement.
 */
package app.db;

import android.database.sqlite.SQLiteStatement;

public final class SqliteStatement extends IntrinsicChecks implements androidx.sqlite.db.SupportSQLiteStatement {
    public final SQLiteStatement statement;
    public SqliteStatement(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public final long executeInsert() {
        return this.statement.executeInsert();
    }

    @Override
    public final int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }
}
