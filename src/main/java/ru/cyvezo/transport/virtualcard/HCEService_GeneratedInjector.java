package ru.cyvezo.transport.virtualcard;

/** Hilt's members injector of HCEService, implemented by the service component. */
public interface HCEService_GeneratedInjector {
    void injectHCEService(HCEService service);
}
