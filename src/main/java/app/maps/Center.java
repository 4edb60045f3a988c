/*
 * Alignment value that holds a pair of integer offsets and compares by value. The only constructor
 * sets both offsets to 0, so every Center equals every other Center and has the same hash.
 */
package app.maps;

public final class Center implements Alignment
{
    public final int offsetX;
    public final int offsetY;

    /**
     * Both offsets are fixed at zero and the fields are final, so no instance can differ.
     */
    public Center() {
        this.offsetX = 0;
        this.offsetY = 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Center)) {
            return false;
        } else {
            Center center = (Center)other;
            if (this.offsetX != center.offsetX) {
                return false;
            } else {
                return this.offsetY == center.offsetY;
            }
        }
    }

    @Override
    public int hashCode() {
        // With both offsets at 0 this gives 0*31+0 = 0, which matches equals for all instances.
        return this.offsetX * 31 + this.offsetY;
    }

    @Override
    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("Center(offsetX=").append(this.offsetX).append(", offsetY=");
        builder = builder.append(this.offsetY).append(')');
        return builder.toString();
    }
}
