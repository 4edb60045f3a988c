/*
 * Two shared alignment instances created once during class initialization. They are separate
 * objects with no fields of their own.
 */
package app.maps;

public final class FixedAlignment extends AlignmentBase {
    public static final FixedAlignment preset1;
    public static final FixedAlignment preset2;

    static {
        preset1 = new FixedAlignment();
        preset2 = new FixedAlignment();
    }
}
