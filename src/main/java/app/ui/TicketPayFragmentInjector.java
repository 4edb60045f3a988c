package app.ui;

/** Hilt's members injector of TicketPayFragment, implemented by the fragment component. */
public interface TicketPayFragmentInjector {
}
