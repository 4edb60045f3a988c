/*
 * Value record for a map marker, made of an id, coordinates, an image variant and an alignment,
 * with field-by-field equals, hashCode and toString. The alignment is never passed in: each marker
 * gets a fresh Center, and every Center equals every other one.
 */
package app.maps;

public final class MarkerEntity2
{
    public final String markerId;
    public final Coordinates coordinates;
    public final ImageSource imageSrc;
    public final Alignment alignment;

    /**
     * No argument is null-checked here, but equals and hashCode call methods on each field, so a
     * null markerId, coordinates or imageSrc causes a NullPointerException there.
     */
    public MarkerEntity2(String markerId, Coordinates coordinates, ImageSource imageSrc)
    {
        Center alignment = new Center();
        this.markerId = markerId;
        this.coordinates = coordinates;
        this.imageSrc = imageSrc;
        this.alignment = alignment;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MarkerEntity2)) {
            return false;
        } else {
            MarkerEntity2 markerEntity = (MarkerEntity2) other;
            Object otherId = markerEntity.markerId;
            // Fields are compared in order (id, coordinates, image, alignment), and the first
            // difference returns false. The alignment check is always true while every marker
            // holds a Center.
            if (!this.markerId.equals(otherId)) {
                return false;
            } else if (!this.coordinates.equals(markerEntity.coordinates)) {
                return false;
            } else if (!this.imageSrc.equals(markerEntity.imageSrc)) {
                return false;
            } else {
                return this.alignment.equals(markerEntity.alignment);
            }
        }
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same four fields that equals uses, so equal markers
        // always hash the same.
        int result = this.markerId.hashCode();
        result = result * 31 + this.coordinates.hashCode();
        result = result * 31 + this.imageSrc.hashCode();
        result = result * 31 + this.alignment.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The printed label is "MarkerEntity" and not the class name.
        StringBuilder builder = (new StringBuilder()).append("MarkerEntity(id=");
        builder = builder.append(this.markerId).append(", coordinates=");
        builder = builder.append(this.coordinates).append(", imageSrc=");
        builder = builder.append(this.imageSrc).append(", alignment=");
        builder = builder.append(this.alignment).append(')');
        return builder.toString();
    }
}
