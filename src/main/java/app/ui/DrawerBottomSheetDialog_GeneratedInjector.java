package app.ui;

import androidx.fragment.app.Fragment;

/** Hilt's members injector of DrawerBottomSheetDialogFragment, implemented by the fragment component. */
public interface DrawerBottomSheetDialog_GeneratedInjector {
    void injectDrawerBottomSheetDialog(Fragment fragment);
}
