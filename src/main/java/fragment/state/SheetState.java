package fragment.state;

import androidx.fragment.app.J_2;

/**
 * Sheet variant of FragmentState; only forwards the fragment and string upward.
 */
public final class SheetState extends FragmentState {
    public SheetState(J_2 fragment, String str) {
        super(fragment, str);
    }
}
