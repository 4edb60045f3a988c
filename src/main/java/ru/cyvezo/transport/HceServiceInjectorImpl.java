package ru.cyvezo.transport;

import dagger.hilt.internal.GeneratedComponent;

import ru.cyvezo.transport.virtualcard.HCEService;
import ru.cyvezo.transport.virtualcard.HCEService_GeneratedInjector;
import ru.cyvezo.transport.virtualcard.HCEService_MembersInjector;
import ru.cyvezo.transport.virtualcard.VirtualCipurseAPDUWorker;
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker;

/** The service component of HCEService: injects its card and APDU workers from the application component. */
public final class HceServiceInjectorImpl implements GeneratedComponent, HCEService_GeneratedInjector, CardService_GeneratedInjector {
    public final TransportComponent singletonComponent;

    public HceServiceInjectorImpl(TransportComponent singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    @Override
    public void injectHCEService(HCEService service) {
        HCEService_MembersInjector.injectCardWorker(service, (VirtualCipurseCardWorker) singletonComponent.provider62.get());
        HCEService_MembersInjector.injectApduWorker(service, (VirtualCipurseAPDUWorker) singletonComponent.provider101.get());
    }

    /** CardService (the partner-app binder service) gets its workers from the same component. */
    @Override
    public void injectCardService(CardService service) {
        service.virtualCipurseWorker = (VirtualCipurseCardWorker) singletonComponent.provider62.get();
        service.cardApi = (app.account.flow.CipherStream) singletonComponent.provider3.get();
        service.cardWorker = (workers.CardWorker) singletonComponent.provider44.get();
        service.authGateway = (app.card.sync.AuthGateway) singletonComponent.provider17.get();
        service.mapRepository = (app.card.sync.MapRepository) singletonComponent.provider21.get();
    }
}
