package app.ui;

/**
 * Holds only the two constructor values; both fields are final.
 */
public final class FragmentIndexHolder {
    public final int index;
    public final androidx.fragment.app.Fragment fragmentManager;

    public FragmentIndexHolder(androidx.fragment.app.Fragment fm, int index) {
        this.index = index;
        this.fragmentManager = fm;
    }
}
