package app.ui

/** The same store/extras producer under the name the sign-up screens use. */
typealias LazyOwnerSupplier<T> = LazyOwnerAccessor<T>
