package dagger.internal;

/** Short name of {@link SingleCheck}: a() is SingleCheck.provider. */
public final class c_2 {
    private c_2() {}

    public static <T> b_2<T> a(Provider<T> delegate) {
        Provider<T> single = SingleCheck.provider(delegate);
        return single::get;
    }
}
