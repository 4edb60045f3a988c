/*
 * Runtime exception that carries an integer code with the wrapped cause, and getCause returns the
 * stored field.
 */
package app.db;

public final class DbException extends RuntimeException {
    public final int code;
    public final Throwable cause;
    public DbException(int code, Throwable cause) {
        super(cause);
        this.code = code;
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
