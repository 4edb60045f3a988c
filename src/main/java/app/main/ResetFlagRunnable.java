/*
 * Runnable that clears one exit flag on a FastPay activity: mode 0 clears webExitPending, and any
 * other mode clears exitPending.
 */
package app.main;

import ru.cyvezo.transport.activity.FastPayActivity;

public final class ResetFlagRunnable implements Runnable {
    public final int mode;
    public final FastPayActivity activity;

    public ResetFlagRunnable(FastPayActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                activity.webExitPending = false;
                return;
            // Every mode other than 0, negatives included, takes this branch.
            default:
                activity.exitPending = false;
                return;
        }
    }
}
