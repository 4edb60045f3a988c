/*
 * Runs dispatched actions on the executor held by DispatchExecutors, wrapping each one in a kind-0
 * DispatchTask; the executor is looked up again on every call.
 */
package dispatch;

import filedatastore.internal.DispatchFunction;

import java.util.concurrent.ThreadPoolExecutor;

public final class ThreadPoolDispatcher implements Dispatcher2 {
    @Override
    public final void dispatch(DispatchFunction action) {
        Object value = DispatchExecutors.executor.getValue();
        ThreadPoolExecutor executor2 = (ThreadPoolExecutor) value;
        DispatchTask task = new DispatchTask(action, 0);
        executor2.execute(task);
    }
}
