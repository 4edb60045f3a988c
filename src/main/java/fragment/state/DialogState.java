package fragment.state;

import androidx.fragment.app.J_2;

/**
 * Dialog variant of FragmentState; adds nothing beyond the constructor arguments.
 */
public final class DialogState extends FragmentState {
    public DialogState(J_2 fragment, String str) {
        super(fragment, str);
    }
}
