package fragment.state;

import androidx.fragment.app.J_2;

/**
 * Screen-level state; extends BaseState directly, unlike the dialog and sheet states.
 */
public final class ScreenState extends BaseState {
    public ScreenState(J_2 fragment, String str) {
        super(fragment, str);
    }
}
