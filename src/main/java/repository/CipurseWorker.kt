package repository

/**
 * The CIPURSE card worker handed to each virtual card session. The sessions call no member of it
 * yet: the virtual card's CIPURSE exchange runs in ru.cyvezo.transport.virtualcard.
 */
class CipurseWorker
