/*
 * Click listener on the main activity: mode 0 shows sign-up with false passed in, and any other
 * mode selects the profile tab.
 */
package app.main;

import android.view.View;

import ru.cyvezo.transport.activity.NewMainActivity;

public final class MainModeClickListener implements View.OnClickListener {
    public final int mode;
    public final NewMainActivity activity;

    public MainModeClickListener(NewMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                int initialValue = NewMainActivity.initialValue;
                activity.showSignUp(false);
                return;
            }
            // Any mode other than 0, negatives included, ends up here.
            default: {
                int initialValue = NewMainActivity.initialValue;
                activity.selectProfileTab();
                return;
            }
        }
    }
}
