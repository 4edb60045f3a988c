package fragment.state;

import androidx.fragment.app.Fragment;

/**
 * Screen-level state; extends BaseState directly, unlike the dialog and sheet states.
 */
public final class ScreenState extends BaseState {
    public ScreenState(Fragment fragment, String str) {
        super(fragment, str);
    }
}
