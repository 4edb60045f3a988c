package app.ui

import app.analytics2.FeatureFlags
import ru.cyvezo.transport.fragment.VirtualCardViewModel

internal suspend fun refreshCardsCoroutine(vm: VirtualCardViewModel) {
    try {
        vm.loadUserCards()
        vm.loadCardProfiles(true)

        vm.expDateState.value = vm.cardProfiles
        // Cards whose number is already in the map are left out.
        vm.colorState.value = vm.cardProfiles.filter { card ->
            val cards = vm.cardsMap.value ?: HashMap()
            !cards.values.map { it.number }.contains(card.number)
        }

        // Keeps only profiles with status 200, and none while the flag is off.
        vm.profileState.value =
            if (FeatureFlags.isCardFlagEnabled()) vm.cardProfiles.filter { it.status == 200 } else emptyList()

        // Runs last; an exception at any earlier step skips it and all later state updates.
        vm.updateCardsState()
    } catch (e: Exception) {
        // Refresh failures are ignored.
    }
}
