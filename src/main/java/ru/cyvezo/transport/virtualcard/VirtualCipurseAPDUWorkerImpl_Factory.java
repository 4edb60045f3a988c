/*
 * Builds VirtualCipurseAPDUWorkerImpl objects for Dagger by passing a card worker and a crypto
 * worker to its constructor. get draws a fresh pair from the two providers on every call. The
 * static newInstance lets callers that already hold both workers build one directly.
 */
package ru.cyvezo.transport.virtualcard;

import provider.InstanceProvider;

import dagger.internal.Factory;

public final class VirtualCipurseAPDUWorkerImpl_Factory implements Factory<VirtualCipurseAPDUWorkerImpl> {
  private final InstanceProvider cardWorkerProvider;

  private final InstanceProvider cryptoWorkerProvider;

  public VirtualCipurseAPDUWorkerImpl_Factory(
      InstanceProvider cardWorkerProvider,
      InstanceProvider cryptoWorkerProvider) {
    this.cardWorkerProvider = cardWorkerProvider;
    this.cryptoWorkerProvider = cryptoWorkerProvider;
  }

  @Override
  public VirtualCipurseAPDUWorkerImpl get() {
    // The casts assume each provider yields the matching worker type; a wrong provider fails here
    // with ClassCastException.
    return newInstance((VirtualCipurseCardWorker) cardWorkerProvider.get(),
        (VirtualCipurseCryptoWorker) cryptoWorkerProvider.get());
  }

  public static VirtualCipurseAPDUWorkerImpl_Factory create(
      InstanceProvider cardWorkerProvider,
      InstanceProvider cryptoWorkerProvider) {
    return new VirtualCipurseAPDUWorkerImpl_Factory(cardWorkerProvider, cryptoWorkerProvider);
  }

  public static VirtualCipurseAPDUWorkerImpl newInstance(VirtualCipurseCardWorker cardWorker,
      VirtualCipurseCryptoWorker cryptoWorker) {
    return new VirtualCipurseAPDUWorkerImpl(cardWorker, cryptoWorker);
  }
}
