package lazy;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/**
 * Lazy value that may be computed by several threads at once; the first result stored wins.
 * w_2.u sets both fields.
 */
public final class SafePublicationLazy<T> implements Lazy<T> {
    public volatile Function0<?> initializer;
    public volatile Object value = LazyObjects.UNINITIALIZED;

    @Override
    @SuppressWarnings("unchecked")
    public T getValue() {
        if (value == LazyObjects.UNINITIALIZED) {
            Function0<?> init = initializer;
            if (init != null) {
                Object computed = init.invoke();
                synchronized (this) {
                    if (value == LazyObjects.UNINITIALIZED) value = computed;
                }
                initializer = null;
            }
        }
        return (T) value;
    }

    @Override
    public boolean isInitialized() {
        return value != LazyObjects.UNINITIALIZED;
    }
}
