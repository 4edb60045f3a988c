/*
 * Holds the state of issuing a virtual card: profile, colour, step, number, holder and the issue
 * operation. Paired fields are set together, and reset restores each field except nspkPay.
 */
package ru.cyvezo.transport.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.card.CardIssueOperation
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile

class SharedVirtualCardIssueViewModel(cityExport: WorkerRegistry) :
    ViewModel() {

    var profile: CardProfile? = null
    var color: CardColor? = null
    var colorIndex: Int? = null
    var issueStep: Int = 0
    var selectedProfileId: Int? = null
    var isSelected: Boolean = false

    val operationLiveData: MutableLiveData<CardIssueOperation?> = MutableLiveData<CardIssueOperation?>()

    var cardNumber: String = ""
    var cardHolder: String = ""
    var operationId: String = ""
    val selectedOptions = HashMap<Any?, Any?>()

    /**
     * Posts null so observers drop the previous operation; setValue means this must run on the
     * main thread.
     */
    fun reset() {
        selectedOptions.clear()
        cardNumber = ""
        cardHolder = ""
        issueStep = 0
        operationId = ""
        profile = null
        color = null
        selectedProfileId = null
        colorIndex = null
        isSelected = false
        operationLiveData.setValue(null)
    }

    /**
     * operationId is stored before the value is posted, so an observer that reads it gets the new
     * id.
     */
    fun setIssueOperation(operation: CardIssueOperation) {
        this.operationId = operation.id
        operationLiveData.setValue(operation)
    }

    /**
     * Only type 1 sets isSelected; for example, 2 stores colorIndex 2 with isSelected false.
     */
    fun setColorType(colorType: Int) {
        isSelected = colorType == 1
        colorIndex = colorType
    }

    /** True when the chosen payment goes through the SBP (NSPK) deep link rather than a bank app. */
    var nspkPay: Boolean = false
}
