package repository

/**
 * The CIPURSE helper of the card worker. Nothing calls a member of it: the virtual card's CIPURSE
 * crypto lives in ru.cyvezo.transport.virtualcard (VirtualCipurseCryptoWorker).
 */
class CipurseHelper
