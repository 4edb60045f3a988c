package app.ui;

import androidx.fragment.app.Fragment;

/** Hilt's members injector of CardAmountFragment, implemented by the fragment component. */
public interface FragmentComponent20 {
    void injectCardAmountFragment(Fragment fragment);
}
