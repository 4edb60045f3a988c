package app.ui;

/**
 * Members injector of VirtualCardFragment2; the fragment component implements it.
 */
public interface MarkerContract28 {
    void inject(androidx.fragment.app.Fragment fragment);
}
