package app.tasks;

/**
 * Хранит пару слушателей: при успехе и при ошибке.
 */
public final class ListenerPair
{
    /** Колбэк при успешном завершении */
    public final SuccessListener successListener;

    /** Колбэк при ошибке завершения */
    public final FailureListener failureListener;

    /**
     * @param successListener слушатель успеха
     * @param failureListener слушатель ошибки
     */
    public ListenerPair(SuccessListener successListener, FailureListener failureListener)
    {
        // Both references are stored as given with no null check, so either slot may be null.
        this.successListener = successListener;
        this.failureListener = failureListener;
    }
}
