package app.ui;

/** Hilt's members injector of VirtualCardIssueWebFragment, implemented by the fragment component. */
public interface PinLongClickListener {
}
