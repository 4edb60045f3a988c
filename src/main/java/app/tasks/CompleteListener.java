package app.tasks;

/**
 * Колбек завершения задачи.
 */
public interface CompleteListener
{
    /**
     * Вызывается при завершении задачи.
     *
     * @param exception исключение завершения
     */
    void onComplete(Throwable exception);
}
