package app.tasks;

import callbacks.ItemTouchCallback;


import lambdas.ExceptionInvoker;

import results.Result2;
import results.ResultFailure;

import ru.rustore.sdk.core.tasks.Task;

/**
 * Вспомогательный класс для установки результата или ошибки в Task.
 */
public final class TaskCompleter
{
    public final Task task;

    /**
     * Создаёт TaskCompleter для указанной Task.
     *
     * @param task задача, результат которой будет установлен
     */
    public TaskCompleter(Task task)
    {
        this.task = task;
    }

    /**
     * Устанавливает ошибку завершения задачи.
     * @param throwable исключение
     */
    public final void setException(Throwable throwable)
    {
        Task task = this.task;
        // Locking on the task makes the check and assignment of c atomic. Only the first of
        // setResult or setException takes effect, and later calls are ignored.
        synchronized (task) {
            if (task.c == null) {
                ResultFailure failure = new ResultFailure(throwable);
                task.c = new Result2(failure);
                // Lists a and b are drained while the lock is held, so each stored listener is
                // invoked once.
                TaskUtils.invokeAllAndClear(task.a, new ExceptionInvoker(task, throwable, 6));
                TaskUtils.invokeAllAndClear(task.b, new ItemTouchCallback(7, task, throwable));
            }
        }
    }

    /**
     * Устанавливает результат выполнения задачи.
     * @param result результат (может быть null)
     */
    public final void setResult(Object result)
    {
        Task task = this.task;
        synchronized (task) {
            if (task.c == null) {
                task.c = new Result2(result);
                TaskUtils.invokeAllAndClear(task.a, new ExceptionInvoker(task, result, 5));
                // On success the b listeners receive a null throwable.
                TaskUtils.invokeAllAndClear(task.b, new ItemTouchCallback(7, task, null));
            }
        }
    }
}
