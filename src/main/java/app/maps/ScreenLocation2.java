/*
 * Screen position held as two doubles, with equality and hashing based on the exact bit-level
 * value of each coordinate.
 */
package app.maps;

public final class ScreenLocation2
{
    public final double screenX;
    public final double screenY;

    public ScreenLocation2(double screenX, double screenY)
    {
        this.screenX = screenX;
        this.screenY = screenY;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ScreenLocation2)) {
            return false;
        } else {
            ScreenLocation2 screenLocation = (ScreenLocation2) other;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the
            // == operator.
            if (Double.compare(this.screenX, screenLocation.screenX) != 0) {
                return false;
            } else {
                return Double.compare(this.screenY, screenLocation.screenY) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        // Only +0.0 has all-zero bits and hashes to 0, while -0.0 hashes by its bits, which
        // matches equals telling the two apart. For example, (0.0, 1.0) gives 0*31 +
        // Double.hashCode(1.0) = 1072693248.
        int result = Double.doubleToLongBits(this.screenX) != 0L ? Double.valueOf(this.screenX).hashCode() : 0;
        result = result * 31 + (Double.doubleToLongBits(this.screenY) != 0L ? Double.valueOf(this.screenY).hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("ScreenLocation(x=");
        builder = builder.append(this.screenX).append(", y=");
        builder = builder.append(this.screenY).append(')');
        return builder.toString();
    }
}
