/*
 * Concrete strict-mode Violation that extends Violation directly, so it is not a FragmentState and
 * a check for FragmentState will not match it.
 */
package fragment.state;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

public final class ScreenState extends Violation {
    public ScreenState(Fragment fragment, String str) {
        super(fragment, str);
    }
}
