package app.ui;

/** Hilt's members injector of LanguageBottomSheet, implemented by the fragment component. */
public interface LanguageBottomSheetInjector {
}
