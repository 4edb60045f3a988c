package app.db;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

/**
 * Base of SqliteStatement: the library's framework program (bind and close calls) over one
 * SQLiteStatement, plus the statement calls the subclass does not write itself.
 */
public abstract class IntrinsicChecks extends FrameworkSQLiteProgram {
    private final SQLiteStatement delegate;

    public IntrinsicChecks(SQLiteStatement delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    public void execute() {
        delegate.execute();
    }

    public long simpleQueryForLong() {
        return delegate.simpleQueryForLong();
    }

    public String simpleQueryForString() {
        return delegate.simpleQueryForString();
    }
}
