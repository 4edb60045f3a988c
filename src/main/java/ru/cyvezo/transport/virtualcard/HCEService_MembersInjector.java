/*
 * Fills the two worker fields of an HCEService from providers held since construction.
 * injectMembers takes one instance from each provider and hands it to the static setters, which
 * write the fields directly. Callers that already hold both workers can call the setters and skip
 * the providers.
 */
package ru.cyvezo.transport.virtualcard;

import injector.InstanceInjector;

import provider.InstanceProvider;

public final class HCEService_MembersInjector implements InstanceInjector {
  private final InstanceProvider cardWorkerProvider;

  private final InstanceProvider apduWorkerProvider;

  public HCEService_MembersInjector(InstanceProvider cardWorkerProvider,
      InstanceProvider apduWorkerProvider) {
    this.cardWorkerProvider = cardWorkerProvider;
    this.apduWorkerProvider = apduWorkerProvider;
  }

  public static InstanceInjector create(
      InstanceProvider cardWorkerProvider,
      InstanceProvider apduWorkerProvider) {
    return new HCEService_MembersInjector(cardWorkerProvider, apduWorkerProvider);
  }

  /**
   * The cast means any argument that is not an HCEService fails with ClassCastException.
   */
  public void injectMembers(Object instance) {
    injectMembers((HCEService) instance);
  }

  /**
   * Each call asks both providers again, so injecting twice overwrites both fields.
   */
  public void injectMembers(HCEService instance) {
    injectCardWorker(instance, (VirtualCipurseCardWorker) cardWorkerProvider.get());
    injectApduWorker(instance, (VirtualCipurseAPDUWorker) apduWorkerProvider.get());
  }

  public static void injectCardWorker(HCEService instance,
      VirtualCipurseCardWorker cardWorker) {
    instance.cardWorker = cardWorker;
  }

  public static void injectApduWorker(HCEService instance, VirtualCipurseAPDUWorker apduWorker) {
    instance.apduWorker = apduWorker;
  }
}
