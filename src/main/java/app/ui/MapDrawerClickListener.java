/*
 * Click handler for CityMapFragment2 chosen by kind: 0 and any value outside 0 to 3 toggle the
 * list view, 1 opens or closes the drawer at gravity 8388613, and 2 and 3 show the city sheet.
 */
package app.ui;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/** Opens the list/city sheet and toggles the end drawer from map actions. */
public final class MapDrawerClickListener implements View.OnClickListener {

    public final int kind;
    public final CityMapFragment2 owner;

    public MapDrawerClickListener(CityMapFragment2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                this.owner.toggleListView();
                return;
            case 1:
                CityMapFragment2 owner = this.owner;
                DrawerLayout drawerLayout = owner.drawerLayout;
                // An open drawer is closed with closeDrawers; a closed one falls through to
                // openDrawer, and a null drawerLayout makes the click do nothing.
                if (drawerLayout != null) {
                    boolean drawerOpen = drawerLayout.isDrawerOpen(8388613);
                    if (drawerOpen) {
                        DrawerLayout drawerLayout2 = owner.drawerLayout;
                        if (drawerLayout2 != null) {
                            drawerLayout2.closeDrawers();
                            return;
                        }
                        return;
                    }
                }
                DrawerLayout drawerLayout3 = owner.drawerLayout;
                if (drawerLayout3 != null) {
                    drawerLayout3.openDrawer(8388613);
                    return;
                }
                return;
            case 2:
            case 3:
                this.owner.showCitySheet();
                return;
            // Negative kinds and kinds above 3 land here and also toggle the list view, the same
            // as kind 0.
            default:
                this.owner.toggleListView();
                return;
        }
    }
}
