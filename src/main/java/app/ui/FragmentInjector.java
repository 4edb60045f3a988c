package app.ui;

/** Hilt's members injector of InjectedFragment (HiltBaseFragment2) and InjectableFragment2, implemented by the fragment component. */
public interface FragmentInjector {
}
