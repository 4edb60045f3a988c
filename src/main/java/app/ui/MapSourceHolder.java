package app.ui;

/**
 * Stores only the owner fragment and index; no behaviour is attached.
 */
public final class MapSourceHolder {
    public final int kind;
    public final CityMapFragment owner;

    public MapSourceHolder(CityMapFragment owner, int index) {
        this.kind = index;
        this.owner = owner;
    }
}
