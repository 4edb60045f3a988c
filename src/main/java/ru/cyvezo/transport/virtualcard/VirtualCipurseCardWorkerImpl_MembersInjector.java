/*
 * Sets the CardProfileDao field of a VirtualCipurseCardWorkerImpl in one of two ways.
 * injectMembers takes the DAO from the provider held since construction. The static
 * injectCardProfileDao takes a DAO from the caller, and the factory in this package also uses it.
 */
package ru.cyvezo.transport.virtualcard;

import injector.InstanceInjector;

import provider.InstanceProvider;

import ru.cyvezo.transport.cache.cardprofile.CardProfileDao;

public final class VirtualCipurseCardWorkerImpl_MembersInjector implements InstanceInjector {
  private final InstanceProvider cardProfileDaoProvider;

  public VirtualCipurseCardWorkerImpl_MembersInjector(
      InstanceProvider cardProfileDaoProvider) {
    this.cardProfileDaoProvider = cardProfileDaoProvider;
  }

  public static InstanceInjector create(
      InstanceProvider cardProfileDaoProvider) {
    return new VirtualCipurseCardWorkerImpl_MembersInjector(cardProfileDaoProvider);
  }

  /**
   * The cast means any other object type fails with ClassCastException.
   */
  public void injectMembers(Object instance) {
    injectMembers((VirtualCipurseCardWorkerImpl) instance);
  }

  public void injectMembers(VirtualCipurseCardWorkerImpl instance) {
    injectCardProfileDao(instance, (CardProfileDao) cardProfileDaoProvider.get());
  }

  public static void injectCardProfileDao(VirtualCipurseCardWorkerImpl instance,
      CardProfileDao cardProfileDao) {
    instance.cardProfileDao = cardProfileDao;
  }
}
