/*
 * Runs on the host fragment's thread to show or dismiss the complete-operation dialog. Showing
 * logs an event, then reads the status, id, type, mode and format for the sector from the shared
 * view model's operationsMap. Dismissing closes completeDialog only when the sector matches the
 * state sector of the CardCheckResult at pendingIndex. Any exception in the show path is
 * swallowed, so a missing entry simply shows nothing.
 */
package app.ui

import app.analytics2.AppUtils
import app.analytics2.Logger2
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.SectorOperationInfo

// Op 0 shows the dialog for the sector's operation; any other op dismisses the open
// dialog when it belongs to the currently selected card's sector.
internal class OperationTask private constructor(
    private val op: Int,
    private val person: FastPayFragment2,
    private val sector: Int?
) : Runnable {

    /**
     * (person, sector) builds a show task (op 0).
     */
    constructor(person: FastPayFragment2, sector: Int?) : this(0, person, sector)

    /**
     * (sector, person) builds a dismiss task (op 1).
     */
    constructor(sector: Int?, person: FastPayFragment2) : this(1, person, sector)

    override fun run() {
        when (op) {
            0 -> {
                val f = person
                try {
                    Logger2.log(
                        AppUtils.logTag,
                        "BALANCE_DIALOG",
                        "SHOW_FROM_CREATE"
                    )
                    // A null sector throws here and is caught below, so no dialog is shown.
                    val sector = sector!!
                    // The cast needs a HashMap; any other map type throws and is caught.
                    val operationsList = f.sharedViewModel.operationsMap as HashMap<Int, SectorOperationInfo>
                    // The status must be non-null, while id, type, mode and format pass through as
                    // they are.
                    val operationStatus = operationsList[sector]!!.operationStatus!!
                    val operationId = operationsList[sector]!!.operationId
                    val operationType = operationsList[sector]!!.operationType
                    val operationMode = operationsList[sector]!!.operationMode
                    val operationFormat = operationsList[sector]!!.operationFormat
                    f.showCompleteOperationDialog(
                        sector,
                        operationStatus,
                        operationId,
                        operationType,
                        operationMode,
                        operationFormat
                    )
                } catch (e: Exception) {
                }
            }

            else -> {
                val f = person
                val cardCheckResult = f.sectorItems[f.pendingIndex] as CardCheckResult
                val requestSector = cardCheckResult.state.sector
                val operationSector = sector
                // A null sector ends the task here, after the cast above has already run.
                val sector1 = operationSector ?: return
                if (sector1 == requestSector) {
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
