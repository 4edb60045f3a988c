package app.ui;

/**
 * Members injector of NewsListFragment; the fragment component implements it.
 */
public interface MarkerContract20 {
    void injectInjectableFragment4(androidx.fragment.app.Fragment fragment);
}
