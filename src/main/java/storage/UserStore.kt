package storage

import java.util.Collections
import ru.cyvezo.transport.virtualcard.VirtualCard

/**
 * The decrypted virtual cards of this run, keyed by vid (App.virtualCards). The card loaders read
 * each stored card user through [getUser]; the cards are filled in as the card worker decrypts
 * them, so a card not loaded yet reads as null.
 */
class UserStore {
    // Synchronized, as AppHelper and the loaders reach it under different locks.
    val cards: MutableMap<String, VirtualCard?> = Collections.synchronizedMap(HashMap())

    fun getUser(vid: String): VirtualCard? = cards[vid]
}
