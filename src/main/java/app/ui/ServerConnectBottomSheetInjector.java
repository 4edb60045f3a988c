package app.ui;

/** Hilt's members injector of ServerConnectBottomSheet, implemented by the fragment component. */
public interface ServerConnectBottomSheetInjector {
}
