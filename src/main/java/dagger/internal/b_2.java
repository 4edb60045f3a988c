package dagger.internal;

/** Short name of {@link Provider}, as the generated component code refers to it. */
public interface b_2<T> extends Provider<T> {
}
