package app.ui;

import android.view.View;

import config.AppSettings;
import ru.cyvezo.transport.activity.NewMainActivity;

/**
 * Every mode dismisses the dialog, and mode 12 first turns AppSettings off.
 */
public final class MenuClickListener
implements View.OnClickListener {
    public final int mode;
    public final AdBannerDialog dialog;

    public MenuClickListener(AdBannerDialog adBannerDialog, int mode) {
        this.mode = mode;
        this.dialog = adBannerDialog;
    }

    /**
     * Modes 0 to 11 differ in nothing but their number.
     */
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                this.dialog.dismiss();
                return;
            }
            case 1: {
                this.dialog.dismiss();
                return;
            }
            case 2: {
                this.dialog.dismiss();
                return;
            }
            case 3: {
                this.dialog.dismiss();
                return;
            }
            case 4: {
                this.dialog.dismiss();
                return;
            }
            case 5: {
                this.dialog.dismiss();
                return;
            }
            case 6: {
                this.dialog.dismiss();
                return;
            }
            case 7: {
                this.dialog.dismiss();
                return;
            }
            case 8: {
                this.dialog.dismiss();
                return;
            }
            case 9: {
                this.dialog.dismiss();
                return;
            }
            case 10: {
                this.dialog.dismiss();
                return;
            }
            case 11: {
                this.dialog.dismiss();
                return;
            }
            case 12: {
                int state = NewMainActivity.menuState;
                // Runs before dismiss, so the setting has already changed even if dismissal
                // throws.
                AppSettings.setEnabled(false);
                this.dialog.dismiss();
                return;
            }
        }
        // Modes outside 0 to 12 still dismiss here.
        this.dialog.dismiss();
    }
}
