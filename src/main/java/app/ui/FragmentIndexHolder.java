/*
 * Code-input completion listener that passes the finished code to
 * EmailCodeConfirmFragment.onCodeCompleted when index is 0 and ignores it for any other index.
 */
package app.ui;

public final class FragmentIndexHolder implements com.raycoarana.codeinputview.CodeInputView.OnCodeCompleteListener {
    public final int index;
    public final androidx.fragment.app.Fragment fragmentManager;

    public FragmentIndexHolder(androidx.fragment.app.Fragment fm, int index) {
        this.index = index;
        this.fragmentManager = fm;
    }

    /** Code input of the screen at {@code fragmentManager} is complete. */
    @Override
    public void onCompleted(String code) {
        if (index == 0) ((EmailCodeConfirmFragment) fragmentManager).onCodeCompleted(code);
    }
}
