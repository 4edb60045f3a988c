package ru.cyvezo.transport;

import dagger.hilt.internal.GeneratedComponent;

import ru.cyvezo.transport.virtualcard.HCEService;
import ru.cyvezo.transport.virtualcard.HCEService_GeneratedInjector;
import ru.cyvezo.transport.virtualcard.HCEService_MembersInjector;
import ru.cyvezo.transport.virtualcard.VirtualCipurseAPDUWorker;
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker;

/** The service component of HCEService: injects its card and APDU workers from the application component. */
public final class HceServiceInjectorImpl implements GeneratedComponent, HCEService_GeneratedInjector {
    public final TransportComponent singletonComponent;

    public HceServiceInjectorImpl(TransportComponent singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    @Override
    public void injectHCEService(HCEService service) {
        HCEService_MembersInjector.injectCardWorker(service, (VirtualCipurseCardWorker) singletonComponent.provider62.get());
        HCEService_MembersInjector.injectApduWorker(service, (VirtualCipurseAPDUWorker) singletonComponent.provider101.get());
    }
}
