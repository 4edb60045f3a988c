/*
 * Eight shared instances, each created once during class initialization. The class does not
 * override equals or hashCode, so instances compare by identity. Two markers therefore match on
 * imageSrc only when they hold the same variant object.
 */
package app.maps;

public final class ImageSource implements Alignment {
    public static final ImageSource variant1;
    public static final ImageSource variant2;
    public static final ImageSource variant3;
    public static final ImageSource variant4;
    public static final ImageSource variant5;
    public static final ImageSource variant6;
    public static final ImageSource variant7;
    public static final ImageSource variant8;

    static {
        variant1 = new ImageSource();
        variant2 = new ImageSource();
        variant3 = new ImageSource();
        variant4 = new ImageSource();
        variant5 = new ImageSource();
        variant6 = new ImageSource();
        variant7 = new ImageSource();
        variant8 = new ImageSource();
    }
}
