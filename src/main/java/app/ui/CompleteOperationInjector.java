package app.ui;

/** Hilt's members injector of CompleteOperationBottomSheetDialogFragment, implemented by the fragment component. */
public interface CompleteOperationInjector {
}
