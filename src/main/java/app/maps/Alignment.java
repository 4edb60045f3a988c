package app.maps;

/** How a marker image is placed relative to its point (the app's side of ImageAlignment). */
public interface Alignment {
}
