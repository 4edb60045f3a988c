package app.ui;

/** Hilt's members injector of FavoriteCardsFragment, implemented by the fragment component. */
public interface FavoriteCardsFragment_GeneratedInjector {
}
