/*
 * Saves one profile id through a new card session, then sets alertState to true if the view model
 * finds that profile.
 */
package app.ui

import ru.cyvezo.transport.fragment.VirtualCardViewModel

suspend fun loadCardPeriods(
    source: VirtualCardViewModel,
    profileId: Int
) {
    try {
        source.cityExport.cardWorker.createCardSession().saveCardList(listOf(profileId))

        if (source.findCardProfile(profileId) != null) {
            source.alertState.value = true
        }
    } catch (e: Exception) {
    }
}
