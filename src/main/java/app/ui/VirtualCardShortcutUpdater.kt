/*
 * Saves a virtual card's new name and color, then refreshes the view model's card list, the card's
 * shortcut and the card widgets. warningState stays true while the save runs and is cleared
 * whether it ends normally or throws. The widget refresh has its own try, so it runs even after a
 * failed save.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutHelper
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutInfo
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

/**
 * This must run in a coroutine, because the 500 ms delay suspends rather than blocks.
 */
suspend fun updateShortcut(
        viewModel: VirtualCardViewModel,
        cardIdToShow: String,
        visualInfo: VirtualCardVisualInfo,
    ) {
    try {
        viewModel.warningState.value = true
        viewModel.cityExport.virtualCipurseCardWorker.updateCardVisualInfo(
            cardIdToShow,
            visualInfo
        )
        delay(500)
        // The reload is launched in viewModelScope and not awaited, so the shortcut update below
        // runs alongside it.
        viewModel.viewModelScope.launch {
            viewModel.reloadCards()
        }
        val cardColor = viewModel.cityExport.virtualCipurseCardWorker.getCardColor(cardIdToShow)
        // If no card color is found, null is passed on as the shortcut's default color.
        val defaultColor = cardColor?.default
        VirtualCardShortcutHelper.updateShortcutVisual(
            VirtualCardShortcutInfo(
                cardIdToShow,
                viewModel.getCardNumber(cardIdToShow),
                visualInfo.color,
                visualInfo.name,
                defaultColor
            )
        )
        viewModel.warningState.value = false
    } catch (e: Exception) {
        viewModel.warningState.value = false
    }
    try{
        // обновление
        App.updateCardWidgets()
    }catch (ignored: Exception){}
}
