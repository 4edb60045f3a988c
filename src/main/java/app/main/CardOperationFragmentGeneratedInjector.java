package app.main;

/** Hilt's members injector of CardOperationFragment, implemented by the fragment component. */
public interface CardOperationFragmentGeneratedInjector {
}
