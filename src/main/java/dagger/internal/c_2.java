package dagger.internal;

/** Short name of {@link SingleCheck}: a() is SingleCheck.provider. */
public final class c_2 {
    private c_2() {}

    /**
     * Typed by the caller, as Dagger's generated code hands raw providers on: a switching provider
     * of Object serves a binding of a narrower type.
     */
    @SuppressWarnings("unchecked")
    public static <T> b_2<T> a(Provider<?> delegate) {
        Provider<T> single = SingleCheck.provider((Provider<T>) delegate);
        return single::get;
    }
}
