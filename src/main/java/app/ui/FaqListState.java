package app.ui;

/** Hilt's members injector of the fragment of HiltBaseFragment, implemented by the fragment component. */
public interface FaqListState {
}
