/*
 * Click listener that opens a store page and then finishes the activity's task. Mode 0 opens this
 * app's own page; any other mode opens the page for com.google.android.gms. Each mode tries the
 * market: scheme first and falls back to the web URL, appending the device language as hl.
 */
package app.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.analytics2.AppState;
import app.analytics2.AppUtils;
import fragment.FragmentUtils;
import ru.cyvezo.transport.activity.BaseActivity;

public final class StoreLinkClickListener implements View.OnClickListener {
    public final int mode;
    public final BaseActivity activity;

    public StoreLinkClickListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                int defaultMode = BaseActivity.DEFAULT_MODE;
                String packageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName + "&hl=" + AppUtils.getLanguage())));
                } catch (ActivityNotFoundException ignored) {
                    // Used when no app handles the market scheme; this fallback is caught too.
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(FragmentUtils.newBuilder("https://play.google.com/store/apps/details?id=", packageName, "&hl=").append(AppUtils.getLanguage()).toString())));
                    } catch (ActivityNotFoundException alsoIgnored) {
                    }
                }
                // Runs whether or not a store page opened. It clears the pending update, then
                // finishAffinity finishes this activity and those beneath it in the task that
                // share its affinity.
                try {
                    AppState.pendingUpdate = null;
                    activity.finishAffinity();
                } catch (Exception ignored) {
                }
                return;
            }
            default: {
                int defaultMode = BaseActivity.DEFAULT_MODE;
                try {
                    // Same two-step attempt as mode 0, but for a fixed package, with the language
                    // joined on by concat.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.gms&hl=".concat(AppUtils.getLanguage()))));
                } catch (ActivityNotFoundException ignored) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms&hl=".concat(AppUtils.getLanguage()))));
                    } catch (ActivityNotFoundException alsoIgnored) {
                    }
                }
                // Same closing step as mode 0; any exception from it is swallowed.
                try {
                    AppState.pendingUpdate = null;
                    activity.finishAffinity();
                } catch (Exception ignored) {
                }
                return;
            }
        }
    }
}
