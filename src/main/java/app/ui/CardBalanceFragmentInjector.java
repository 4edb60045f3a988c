package app.ui;

/** Hilt's members injector of CardBalanceFragment, implemented by the fragment component. */
public interface CardBalanceFragmentInjector {
}
