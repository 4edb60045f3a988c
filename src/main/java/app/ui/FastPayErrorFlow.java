package app.ui;

/** Hilt's members injector of BottomSheetBaseDialogFragment, implemented by the fragment component. */
public interface FastPayErrorFlow {
}
