/*
 * Runnable that either schedules another check on the activity or enables foreground dispatch. The
 * choice depends on whether the home screen is busy and on the delay the runnable was built with.
 */
package app.main;

import app.ui.HomeFragment;

import ru.cyvezo.transport.activity.NewMainActivity;

public final class DelayedRetryRunnable implements Runnable {
    public final NewMainActivity activity;
    public final long delayMillis;

    public DelayedRetryRunnable(NewMainActivity activity, long delayMillis) {
        this.activity = activity;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        NewMainActivity activity = this.activity;
        int initialValue = NewMainActivity.initialValue;
        try {
            // busy is true when homeUpPending is set, or when the home fragment exists and is
            // showing its sheet.
            boolean busy = activity.homeUpPending;
            if (!busy) {
                HomeFragment homeFragment = activity.homeFragment;
                busy = homeFragment != null && homeFragment.isSheetShowing();
            }
            // While the home screen is busy, check again later
            if (busy) {
                // A new 1500 ms check is scheduled only while dispatch is still off. Once dispatch
                // is on, a busy run just returns.
                if (!activity.foregroundDispatchEnabled) {
                    activity.scheduleCheck(1500L);
                }
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        long delayMillis = this.delayMillis;
        try {
            // Only a runnable built with exactly 500 ms enables dispatch. Any other delay, such as
            // 1500, schedules a 500 ms check instead.
            if (delayMillis == 500L) {
                activity.enableForegroundDispatch();
                // The flag is set after the call, so it stays false if enableForegroundDispatch
                // throws.
                activity.foregroundDispatchEnabled = true;
            } else {
                activity.scheduleCheck(500L);
            }
        } catch (Exception ignored) {
        }
    }
}
