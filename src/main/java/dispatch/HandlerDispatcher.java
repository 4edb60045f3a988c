/*
 * Runs each dispatched action on the thread of the wrapped Handler's Looper by posting a kind-1
 * DispatchTask; dispatch returns at once and the action runs later.
 */
package dispatch;

import android.os.Handler;

import filedatastore.internal.DispatchFunction;

public final class HandlerDispatcher implements Dispatcher2 {
    public final Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void dispatch(DispatchFunction action) {
        Handler handler = this.handler;
        DispatchTask task = new DispatchTask(action, 1);
        handler.post(task);
    }
}
