package app.ui;

import androidx.fragment.app.Fragment;

/** Hilt's members injector of the legacy operations fragment, implemented by the fragment component. */
public interface ContextMenuFragmentContextMenuInjector {
    void injectLegacyOps(Fragment fragment);
}
