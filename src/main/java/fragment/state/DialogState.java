/*
 * Concrete FragmentState that adds nothing beyond its type, so handlers can tell it apart by
 * class.
 */
package fragment.state;

import androidx.fragment.app.Fragment;

public final class DialogState extends FragmentState {
    public DialogState(Fragment fragment, String str) {
        super(fragment, str);
    }
}
