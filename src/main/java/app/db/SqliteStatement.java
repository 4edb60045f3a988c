package app.db;

import android.database.sqlite.SQLiteStatement;

/**
 * Wraps an Android SQLiteStatement.
 */
public final class SqliteStatement extends IntrinsicChecks implements e0.h_2 {
    public final SQLiteStatement statement;
    public SqliteStatement(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public final long Q() {
        // Row ID of the inserted row, or -1 if the insert failed.
        return this.statement.executeInsert();
    }

    @Override
    public final int h() {
        // Number of rows changed by an UPDATE or DELETE.
        return this.statement.executeUpdateDelete();
    }
}
