package lazy;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/** Lazy value computed once under a lock; the initializer is dropped after it ran. */
public final class Lazy2<T> implements Lazy<T> {
    private Function0<? extends T> initializer;
    private volatile Object value = LazyObjects.UNINITIALIZED;

    public Lazy2(Function0<? extends T> initializer) {
        this.initializer = initializer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue() {
        Object v = value;
        if (v != LazyObjects.UNINITIALIZED) return (T) v;
        synchronized (this) {
            if (value == LazyObjects.UNINITIALIZED) {
                value = initializer.invoke();
                initializer = null;
            }
            return (T) value;
        }
    }

    @Override
    public boolean isInitialized() {
        return value != LazyObjects.UNINITIALIZED;
    }

    @Override
    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
