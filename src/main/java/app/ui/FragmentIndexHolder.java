package app.ui;

/**
 * Holds only the two constructor values; both fields are final.
 */
public final class FragmentIndexHolder {
    public final int index;
    public final androidx.fragment.app.J_2 fragmentManager;

    public FragmentIndexHolder(androidx.fragment.app.J_2 fm, int index) {
        this.index = index;
        this.fragmentManager = fm;
    }
}
