/*
 * Wraps a ready object in an InstanceProvider so it can be passed wherever a provider is expected.
 */
package ru.ok.tracer.base.inject;

import provider.InstanceProvider;

public final class ProviderUtils {
  public static final <T> InstanceProvider providerOf(T instance) {
    return new SimpleProvider<T>(instance);
  }
}
