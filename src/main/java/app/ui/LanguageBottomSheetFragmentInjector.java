package app.ui;

/** Hilt's members injector of LanguageBottomSheetFragment, implemented by the fragment component. */
public interface LanguageBottomSheetFragmentInjector {
}
