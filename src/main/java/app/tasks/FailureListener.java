package app.tasks;

/**
 * Колбек, вызываемый при ошибке выполнения задачи.
 */
public interface FailureListener
{
    /**
     * Вызывается при ошибке завершения задачи.
     *
     * @param throwable исключение, вызвавшее ошибку
     */
    void onFailure(Throwable throwable);
}
