package lazy;

/** Marker value of a lazy whose initializer has not run yet. */
public enum LazyObjects {
    UNINITIALIZED
}
