/*
 * Pairs a completion listener with the executor it should run on. Both are stored as given, with
 * no null check.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class TaskListenerEntry
{
    public final CompleteListener listener;
    public final Executor executor;

    public TaskListenerEntry(CompleteListener listener, Executor executor)
    {
        this.listener = listener;
        this.executor = executor;
    }
}
