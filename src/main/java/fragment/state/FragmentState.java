package fragment.state;

import androidx.fragment.app.Fragment;

/**
 * Shared base for the dialog and sheet states; abstract, so never instantiated directly.
 */
public abstract class FragmentState extends BaseState {
    public FragmentState(Fragment fragment, String str) {
        super(fragment, str);
    }
}
