package app.ui;

import android.app.Dialog;
import android.view.View;

import kotlin.Unit;

public final class DismissDialogClickListener
implements View.OnClickListener {
    public final int mode;
    public final NewsTeaserBannerFragment fragment;

    public DismissDialogClickListener(NewsTeaserBannerFragment newsTeaserBannerFragment, int mode) {
        this.mode = mode;
        this.fragment = newsTeaserBannerFragment;
    }

    /**
     * Mode 0 confirms and then dismisses; any other mode only dismisses.
     */
    public final void onClick(View view) {
        switch (this.mode) {
            default: {
                Dialog dialog = this.fragment.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
            }
            case 0: 
        }
        // The callback runs before dismissal, and a null callback still lets the dialog dismiss.
        kotlin.jvm.functions.Function0<Unit> callback = this.fragment.getConfirmCallback();
        if (callback != null) {
            callback.invoke();
        }
        // If getDialog returns null, nothing is dismissed.
        Dialog dialog = this.fragment.getDialog();
        if (dialog != null) {
            dialog.dismiss();
            return;
        }
    }
}
