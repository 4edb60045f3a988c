/*
 * Runnable that passes a stored payload to an AsyncRunnerImpl.CancelableTask: kind 0 calls
 * deliverSuccess, and any other kind calls deliverError.
 */
package ru.brisarex.geo.mapssdk.async;

public final class CancelableTaskRunnable implements Runnable {
    // 0 delivers the payload as a result, anything else delivers it as an exception
    public final int kind;
    public final AsyncRunnerImpl.CancelableTask task;
    public final AsyncRunnerImpl runner;
    public final Object payload;

    public CancelableTaskRunnable(AsyncRunnerImpl.CancelableTask task, Object payload, AsyncRunnerImpl runner, int kind) {
        this.kind = kind;
        this.task = task;
        this.payload = payload;
        this.runner = runner;
    }

    @Override
    public void run() {
        if (this.kind == 0) {
            task.deliverSuccess(payload);
        } else {
            // The payload must be an Exception in this branch, or the cast throws
            // ClassCastException before deliverError runs.
            task.deliverError((Exception) payload);
        }
    }
}
