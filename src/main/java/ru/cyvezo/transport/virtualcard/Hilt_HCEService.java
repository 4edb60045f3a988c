/*
 * Makes sure the HCE service gets its dependencies before host APDU handling starts. inject asks
 * the lazily built component manager for its component and injects this instance, and the injected
 * flag keeps that to once per object. The manager is created on first use under a lock and shared
 * after that.
 */
package ru.cyvezo.transport.virtualcard;

import app.hilt.ServiceComponentManager;

import app.generated.GeneratedComponentManager;

import android.nfc.cardemulation.HostApduService;

public abstract class Hilt_HCEService extends HostApduService implements GeneratedComponentManager {
  // Generated Component holder.
  private volatile ServiceComponentManager componentManager;

  // Guards the lazy creation of the component manager.
  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public void onCreate() {
    // Injection comes before super.onCreate so the fields are set before any startup in the parent
    // runs.
    inject();
    super.onCreate();
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((HCEService_GeneratedInjector) generatedComponent()).injectHCEService((HCEService) this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManagerInternal().generatedComponent();
  }

  public final ServiceComponentManager componentManagerInternal() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Checked again inside the lock so two racing callers build only one manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  public GeneratedComponentManager componentManager() {
    return componentManagerInternal();
  }
}
