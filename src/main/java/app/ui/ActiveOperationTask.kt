/*
 * Runs on the host fragment's thread and reads state from FastPayFragment2: showing uses the
 * shared view model's cardResults for the sector, and dismissing compares the sector with the
 * state of the CardCheckResult at pendingIndex in sectorItems. It holds no state of its own beyond
 * the op, the sector and the host.
 */
package app.ui

import ru.cyvezo.transport.api.models.card.CardCheckResult

// Op 0 shows the dialog for the card's active operation; any other op dismisses the
// open dialog when it belongs to the currently selected card's sector.
internal class ActiveOperationTask private constructor(
    private val op: Int,
    private val sector: Int,
    private val host: FastPayFragment2
) : Runnable {

    /**
     * The argument order picks the op: (sector, host) builds a dismiss task (op 1).
     */
    constructor(sector: Int, host: FastPayFragment2) : this(1, sector, host)

    /**
     * (host, sector) builds a show task (op 0).
     */
    constructor(host: FastPayFragment2, sector: Int) : this(0, sector, host)

    override fun run() {
        when (op) {
            0 -> {
                val f = host
                val resultsList = f.sharedViewModel.cardResults
                // A missing result, options or active operation throws out of run, since op 0 has
                // no try.
                val cardResult = resultsList[sector]!!.options!!
                val option = cardResult.activeOperation!!
                f.showCompleteOperationDialog(sector, 18, option.id, null, null, null)
            }

            else -> {
                val f = host
                // This cast runs outside the try, so an item of another type throws before any
                // sector check.
                val cardCheckResult = f.sectorItems[f.pendingIndex] as CardCheckResult
                val cardState = cardCheckResult.state
                val stateSector = cardState.sector
                if (sector == stateSector) {
                    try {
                        val dialog = f.completeDialog
                        dialog?.dismiss()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
