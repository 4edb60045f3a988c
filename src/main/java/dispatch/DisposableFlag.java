/*
 * Disposable that only records disposal in a volatile flag, so other threads see it; nothing
 * resets the flag.
 */
package dispatch;

public final class DisposableFlag implements Disposable {
    public volatile boolean disposed;

    @Override
    public final void dispose() {
        disposed = true;
    }
}
