package c1;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import lazy.LazyObjects;

/** Lazy value with no thread guard, for single-threaded use (w_2.u mode NONE sets both fields). */
public final class o_2<T> implements Lazy<T> {
    public Function0<?> initializer;
    public Object value = LazyObjects.UNINITIALIZED;

    @Override
    @SuppressWarnings("unchecked")
    public T getValue() {
        if (value == LazyObjects.UNINITIALIZED) {
            value = initializer.invoke();
            initializer = null;
        }
        return (T) value;
    }

    @Override
    public boolean isInitialized() {
        return value != LazyObjects.UNINITIALIZED;
    }
}
