/*
 * Keeps CardBalanceFragment's sector indicator and per-sector data in step with its ViewPager2.
 * While scrolling, the sector scroller's left margin follows the page position. On selection,
 * every icon except the selected one is dimmed. The first visit to a sector that has operations in
 * the shared view model launches cardOperationCoroutine in the balance view model's scope.
 */
package app.ui

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import app.analytics2.AppUtils
import kotlinx.coroutines.launch
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback as PageChangeCallback
import ru.cyvezo.transport.api.models.card.CardCheckResult

class SectorPageListener(
    private val fragment: CardBalanceFragment
) : PageChangeCallback() {
    override fun onPageScrolled(position: Int, offset: Float, px: Int) {
        val currentIndex = position
        val layoutParams = fragment.sectorScroller.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.apply {
            // The margin equals (position + offset) times the scroller width; for example, page 1
            // at offset 0.5 with width 100 gives 150.
            leftMargin = ((offset * fragment.sectorScroller.measuredWidth) + (currentIndex * fragment.sectorScroller.measuredWidth)).toInt()
        }
        fragment.sectorScroller.requestLayout()
    }

    override fun onPageSelected(position: Int) {
        val event = position
        
        try {
            fragment.pendingIndex = event
        } catch (_: Exception) {
            return
        }

        val sectorsList = fragment.sectorItems
        var idx = 0

        try {
            for (item in sectorsList) {
                val itemIndex = idx++
                
                val alpha = if (itemIndex == event) 1.0f else 0.5f
                fragment.sectorIconsStack.getChildAt(itemIndex).alpha = alpha
            }

            val sectorCode = (sectorsList[event] as CardCheckResult).state.sector
            val operationInfo = fragment.sharedViewModel.sectorOperations[sectorCode]

            // Sectors without an entry in sectorOperations are neither recorded nor loaded.
            if (operationInfo == null) {
                return
            }

        } catch (_: Exception) {
            return
        }

        val processedSectors = fragment.shownSectors

        try {
            val sectorNumber = (sectorsList[event] as CardCheckResult).state.sector
            
            // each sector's operations are requested only once
            if (processedSectors.contains(sectorNumber)) {
                return
            }

            // The sector is recorded before the launch, so a failed coroutine is not retried on
            // later selections.
            fragment.shownSectors.add((sectorsList[event] as CardCheckResult).state.sector)

            AppUtils.log("BALANCE_DIALOG", "UPDATE_FROM_PAGE_CHANGE")
            val vm = fragment.cardBalanceViewModel
            val key = fragment.sharedViewModel.cardNumber
            val sector = (sectorsList[event] as CardCheckResult).state.sector
            val result = fragment.sharedViewModel.sectorOperations[(sectorsList[event] as CardCheckResult).state.sector]!!

            vm.viewModelScope.launch {
                cardOperationCoroutine(result, vm, key, sector)
            }

        } catch (_: Exception) {
            return
        }
    }
}
