/*
 * Click handler for TripsFragment: kind 0 calls sharePdf and any other kind calls showTripsFilter.
 * Exceptions from either call are caught and dropped, so a failing action never propagates out of
 * onClick.
 */
package app.ui;

import android.view.View;

/** Shares or exports trips; failures are ignored. */
public final class ToolbarActionClickListener implements View.OnClickListener {

    public final int kind;
    public final TripsFragment owner;

    public ToolbarActionClickListener(TripsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                TripsFragment tripsFragment = this.owner;
                try {
                    tripsFragment.sharePdf();
                } catch (Exception unused) {
                }
                return;
            default:
                TripsFragment tripsFragment2 = this.owner;
                try {
                    tripsFragment2.showTripsFilter();
                } catch (Exception unused2) {
                }
                return;
        }
    }
}
