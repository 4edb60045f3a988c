package lazy;

/** How a lazy value guards its first computation (w_2.u picks the implementation by ordinal). */
public enum LazyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE
}
