package app.measurement;

import app.ui.CaseDispatchSupplier;

import executors.AppComponent;

import reporting.CrashReporter;

import java.util.concurrent.Executor;

/**
 * Executor, поддерживающий три режима работы:
 *    выполнять задачу сразу (в текущем потоке),
 *    передавать задачу в CrashReporter.dispatcher,
 *    передавать задачу в executorService из AppComponent.
 */
public final class SwitchingExecutor implements Executor
{
    public final int mode;

    /**
     * Создаёт SwitchingExecutor в одном из режимов.
     *
     * @param mode 0 — выполнить задачу в текущем потоке,
     * 1 — передать в CrashReporter.dispatcher,
     * иное — передать в executorService из AppComponent.
     */
    public SwitchingExecutor(int mode)
    {
        this.mode = mode;
    }

    @Override
    public void execute(Runnable runnable)
    {
        // The mode is fixed at construction. In mode 0 the runnable runs on the caller's thread,
        // so its exceptions reach the caller of execute. Mode 1 wraps it in CaseDispatchSupplier
        // with case 25.
        switch (this.mode) {
            case 0:
                runnable.run();
                break;
            case 1:
                CrashReporter.dispatcher.post(new CaseDispatchSupplier(runnable,25));
                break;
            default:
                AppComponent.get().runtime.executorService.execute(runnable);
                break;
        }

    }
}
