package ru.ok.tracer.base.inject;

import provider.InstanceProvider;

/** Provider that always hands out the one instance it was built with. */
public final class SimpleProvider<T> implements InstanceProvider<T> {
    private final T instance;

    public SimpleProvider(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
