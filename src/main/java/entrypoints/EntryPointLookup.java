package entrypoints;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.internal.GeneratedComponent;

/**
 * Hilt's EntryPoints.get: finds the component behind a component, a component manager (an
 * Application, Activity, Fragment or Service built with one) and hands it back as the entry point.
 * Callers cast the result to the component class and read its fields.
 */
public final class EntryPointLookup {
    private EntryPointLookup() {}

    @SuppressWarnings("unchecked")
    public static <T> T lookup(Class<T> entryPoint, Object owner) {
        if (owner instanceof GeneratedComponent || entryPoint.isInstance(owner)) {
            return (T) owner;
        }
        if (owner instanceof GeneratedComponentManager) {
            return (T) ((GeneratedComponentManager) owner).generatedComponent();
        }
        throw new IllegalStateException(String.format(
                "Given component holder %s does not implement %s or %s",
                owner == null ? null : owner.getClass(), GeneratedComponent.class, GeneratedComponentManager.class));
    }

    /** Same lookup under the name the Kotlin callers use. */
    public static <T> T get(Class<T> entryPoint, Object owner) {
        return lookup(entryPoint, owner);
    }
}
