package androidx.fragment.app;

/**
 * BackStackRecord under its short name: one transaction on a FragmentManager. Each member hands
 * on to the real FragmentTransaction from {@link FragmentManager#beginTransaction()}.
 */
public final class a_2 {
    private final FragmentTransaction transaction;

    public a_2(FragmentManager manager) {
        this.transaction = manager.beginTransaction();
    }

    /** setCustomAnimations(enter, exit) */
    public a_2 e(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    /** replace(containerViewId, fragment, tag) */
    public a_2 d(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** doAddOp(containerViewId, fragment, tag, opcmd): 1 adds, 2 replaces. */
    public void c(int containerViewId, Fragment fragment, String tag, int opcmd) {
        transaction.doAddOp(containerViewId, fragment, tag, opcmd);
    }

    /** hide(fragment) */
    public a_2 k(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** remove(fragment) */
    public a_2 l(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** show(fragment) */
    public a_2 m(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** commit() */
    public int h() {
        return transaction.commit();
    }

    /** commitInternal(allowStateLoss, ...): commits, allowing state loss when asked. */
    public int i(boolean allowStateLoss, boolean unused) {
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }
}
