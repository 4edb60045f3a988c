/*
 * Makes sure the card has a profile before starting status polling on the view model, saving the
 * card id through a new card session when no profile exists.
 */
package app.ui

import ru.cyvezo.transport.fragment.VirtualCardViewModel

class CardPagesLoader(private val cardId: Int, private val model: VirtualCardViewModel) {
    suspend fun load() {
        val isProfileExists = try {
            model.profilesState.value?.get(cardId) != null
        } catch (e: Exception) {
            return
        }
        // Any failure while checking or saving ends the load silently, so polling never starts.
        if (!isProfileExists) {
            try {
                model.cityExport.cardWorker.createCardSession()
                        .saveCardList(listOf(cardId))
            } catch (e: Exception) {
                return
            }
        }
        try {
            model.startStatusPolling(false)
        } catch (e: Exception) {
        }
    }

}
