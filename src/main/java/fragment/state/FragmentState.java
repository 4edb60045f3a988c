/*
 * Abstract strict-mode Violation shared by DialogState and SheetState; it carries the fragment and
 * the message string.
 */
package fragment.state;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

public abstract class FragmentState extends Violation {
    public FragmentState(Fragment fragment, String str) {
        super(fragment, str);
    }
}
