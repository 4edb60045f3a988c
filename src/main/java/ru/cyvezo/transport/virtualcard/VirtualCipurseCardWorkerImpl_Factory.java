/*
 * Builds VirtualCipurseCardWorkerImpl objects for Dagger. The class has a no-argument constructor,
 * and its CardProfileDao is set afterwards through the members injector's static setter.
 */
package ru.cyvezo.transport.virtualcard;

import provider.InstanceProvider;

import dagger.internal.Factory;

import ru.cyvezo.transport.cache.cardprofile.CardProfileDao;

public final class VirtualCipurseCardWorkerImpl_Factory implements Factory<VirtualCipurseCardWorkerImpl> {
  private final InstanceProvider cardProfileDaoProvider;

  public VirtualCipurseCardWorkerImpl_Factory(InstanceProvider cardProfileDaoProvider) {
    this.cardProfileDaoProvider = cardProfileDaoProvider;
  }

  @Override
  public VirtualCipurseCardWorkerImpl get() {
    // Construction comes first and field injection second, so the DAO field is unset between these
    // two steps. newInstance called on its own returns an object without a DAO.
    VirtualCipurseCardWorkerImpl instance = newInstance();
    VirtualCipurseCardWorkerImpl_MembersInjector.injectCardProfileDao(instance,
        (CardProfileDao) cardProfileDaoProvider.get());
    return instance;
  }

  public static VirtualCipurseCardWorkerImpl_Factory create(
      InstanceProvider cardProfileDaoProvider) {
    return new VirtualCipurseCardWorkerImpl_Factory(cardProfileDaoProvider);
  }

  public static VirtualCipurseCardWorkerImpl newInstance() {
    return new VirtualCipurseCardWorkerImpl();
  }
}
