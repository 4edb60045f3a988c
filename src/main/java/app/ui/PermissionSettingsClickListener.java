/*
 * Click handler on PayPriorityFragment. For kind 0 it tries to open a vendor permission-editor
 * activity for this app's package and, if that start throws, the overlay-permission settings
 * screen; any other kind only dismisses. The fragment's dialog is dismissed afterward whenever it
 * is non-null, so it closes even if neither screen could be opened.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.core.AppHelper;
import ru.cyvezo.transport.App;

/** Opens MIUI permission editor or dismisses the permission dialog. */
public final class PermissionSettingsClickListener implements View.OnClickListener {

    public final int kind;
    public final PayPriorityFragment host;

    public PermissionSettingsClickListener(PayPriorityFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        PayPriorityFragment host = this.host;
        switch (kind) {
            case 0:
                // startActivity throws when no installed activity matches the explicit component,
                // which sends control to the fallback below.
                try {
                    Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    miuiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    AppHelper appHelper = App.lockHolder;
                    miuiIntent.putExtra("extra_pkgname", AppHelper.getAppContext().getPackageName());
                    host.startActivity(miuiIntent);
                } catch (Exception unused) {
                    // Fall back to the overlay permission screen when the MIUI editor is unavailable.
                    try {
                        // A failure here is ignored as well, so control still reaches the
                        // dismissal.
                        host.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"));
                    } catch (Exception unused2) {}
                }
                AdBannerDialog adBannerDialog = host.dialog;
                if (adBannerDialog != null) {
                    adBannerDialog.dismiss();
                }
                return;
            default:
                AdBannerDialog adBannerDialog2 = host.dialog;
                if (adBannerDialog2 != null) {
                    adBannerDialog2.dismiss();
                }
                return;
        }
    }
}
