/*
 * Second concrete FragmentState; like DialogState, it differs only by its class.
 */
package fragment.state;

import androidx.fragment.app.Fragment;

public final class SheetState extends FragmentState {
    public SheetState(Fragment fragment, String str) {
        super(fragment, str);
    }
}
