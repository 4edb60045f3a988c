package app.ui;

/**
 * Stores only the owner fragment and index; no behaviour is attached.
 */
public final class MapSourceHolder {
    public final int index;
    public final CityMapFragment owner;

    public MapSourceHolder(CityMapFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }
}
