package app.ui;

import androidx.fragment.app.Fragment;

/** Hilt's members injector of CardNumberFragment, implemented by the fragment component. */
public interface CardNumberFragment_GeneratedInjector {
    void injectCardNumberFragment2(Fragment fragment);
}
