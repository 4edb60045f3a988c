package fragment.state;

import androidx.fragment.app.J_2;

/**
 * Shared base for the dialog and sheet states; abstract, so never instantiated directly.
 */
public abstract class FragmentState extends BaseState {
    public FragmentState(J_2 fragment, String str) {
        super(fragment, str);
    }
}
