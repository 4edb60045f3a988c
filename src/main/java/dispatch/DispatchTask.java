/*
 * Runnable wrapper that lets a DispatchFunction be posted to a Handler or an executor; kind
 * records which dispatcher built it, 0 for the thread pool and 1 for the Handler.
 */
package dispatch;

import filedatastore.internal.DispatchFunction;

public final class DispatchTask implements Runnable {
    public final DispatchFunction action;
    public final int kind;

    public DispatchTask(DispatchFunction action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        // Every branch calls action.invoke() the same way, so kind does not change what runs.
        switch (kind) {
            case 0: {
                action.invoke();
                break;
            }

            case 1: {
                action.invoke();
                break;
            }

            default: {
                action.invoke();
                break;
            }
        }
    }
}
