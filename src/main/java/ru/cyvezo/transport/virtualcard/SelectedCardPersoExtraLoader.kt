/*
 * Fills the caller's reference with the card's PCardInfoDetail, leaving it unchanged if loading
 * throws.
 */
package ru.cyvezo.transport.virtualcard

import kotlin.jvm.internal.Ref

internal suspend fun VirtualCipurseCardWorkerImpl.loadSelectedCardPersoExtra(cardInfoDetails: Ref.ObjectRef<PCardInfoDetail?>,
                                                                             vid: String) {
    try {
        cardInfoDetails.element = getPCardInfoDetail(vid)
    } catch (e: Exception) {
    }
}
