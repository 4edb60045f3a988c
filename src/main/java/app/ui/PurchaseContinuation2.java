package app.ui;

/** Hilt's members injector of CardOperationFragment, implemented by the fragment component. */
public interface PurchaseContinuation2 {
}
