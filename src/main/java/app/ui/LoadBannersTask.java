package app.ui;

/** Hilt's members injector of AppPickerFragment, implemented by the fragment component. */
public interface LoadBannersTask {
}
