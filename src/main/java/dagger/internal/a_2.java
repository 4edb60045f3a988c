package dagger.internal;

/** Short name of {@link DoubleCheck}: a() is DoubleCheck.provider. */
public final class a_2 {
    private a_2() {}

    public static <T> b_2<T> a(Provider<T> delegate) {
        Provider<T> scoped = DoubleCheck.provider(delegate);
        return scoped::get;
    }
}
