package ru.cyvezo.transport;

/** Hilt's members injector of CardService, implemented by the service component. */
public interface CardService_GeneratedInjector {
    void injectCardService(CardService service);
}
