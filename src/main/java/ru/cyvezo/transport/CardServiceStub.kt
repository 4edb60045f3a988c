package ru.cyvezo.transport

/**
 * The binder that CardService hands to partner apps (interface ru.cyvezo.transport.ICardService);
 * CardServiceStub2 decodes the transactions and runs them against this service.
 */
class CardServiceStub(val service: CardService) : CardServiceStub2() {
    init {
        attachInterface(this, DESCRIPTOR)
    }

    companion object {
        const val DESCRIPTOR = "ru.cyvezo.transport.ICardService"
    }
}
