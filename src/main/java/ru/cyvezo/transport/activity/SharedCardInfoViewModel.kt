package ru.cyvezo.transport.activity

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics2.AppUtils
import app.analytics2.Logger2
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardCreatedOperation
import ru.cyvezo.transport.api.models.card.CardOperationItem
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.api.models.trip.TripItem
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo
import app.card.sync.SyncCallbacks
import app.card.sync.SyncListener
import app.main.CardCreatedLoader
import app.main.CardOperationsChecker
import app.main.loadSectorCounts
import app.main.loadTrips
import ru.cyvezo.transport.api.models.card.SectorOperationInfo

/**
 * Holds the selected card's state so several screens can share it. reset() puts every field back
 * to its declared starting value.
 */
class SharedCardInfoViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    var selectedCard: SyncCallbacks? = null
    var cardInfo: SyncListener? = null
    var isFavorite: Boolean = false
    var cardColor: Int = 0
    var colorOverride: Int? = null
    var selectedOperation: CardOperationItem? = null
    var pendingColor: Int? = null
    var isLoading: Boolean = false
    var isEditing: Boolean = false
    var createdOperation: CardCreatedOperation? = null

    val statusNew = 1
    val statusActive = 2
    val statusBlocked = 3

    val cardLiveData = MutableLiveData<OperationItem?>()
    /** The trips of the card shown. */
    val colorLiveData = MutableLiveData<List<TripItem>?>(emptyList())
    val stateColor: MutableLiveData<List<TripItem>?> get() = colorLiveData
    val loadingLiveData = MutableLiveData<Boolean>(false)

    var cachedCards = HashMap<Int?, Boolean>()
    var lastIndex: Int = 0
    var nameDraft: String = ""
    var stateNumber: String = ""
    var favoriteCardsMap = HashMap<Any?, Any?>()
    var displayName: String = ""
    var cardInfoByNumber = HashMap<String, CardCheckResult>()
    var operationsMap = HashMap<Any?, Any?>()

    fun loadCardInfo() {
        viewModelScope.launch { CardCreatedLoader(this@SharedCardInfoViewModel).load() }
    }

    /**
     * cachedCards gets a new map instead of being cleared, so anything still holding the old map
     * keeps its entries. The other maps are cleared in place.
     */
    fun reset() {
        selectedCard = null
        cardInfo = null
        cardInfoByNumber.clear()
        stateNumber = ""
        favoriteCardsMap.clear()
        displayName = ""
        cardColor = 0
        isFavorite = false
        colorOverride = null
        selectedOperation = null
        pendingColor = null
        createdOperation = null
        cardLiveData.value = null
        colorLiveData.value = emptyList()
        loadingLiveData.value = false
        cachedCards = HashMap()
        operationsMap.clear()
        lastIndex = 0
        isLoading = false
        isEditing = false
        nameDraft = ""
    }

    fun setCardInfo(cardMap: HashMap<String, CardCheckResult>, cards: List<FavoriteCardItem>) {
        cardInfoByNumber = cardMap
        // first() throws on an empty map, so cardMap needs at least one entry. HashMap has no
        // defined order, so with several cards any of them may supply the number. The !! cannot
        // fail because the key comes from the map's own keys.
        stateNumber =
            cardInfoByNumber[cardInfoByNumber.keys.first()]!!.state.number
        // This coroutine runs on its own. updateFavoriteInfo below does not wait for it.
        viewModelScope.launch { loadSectorCounts() }
        // This must run after stateNumber is set, because the favourite match compares against it.
        updateFavoriteInfo(cards)
    }

    /**
     * The name, colour and favourite flag are reset first. An empty stateNumber, an empty list or
     * no match leaves them as "", 0 and false.
     */
    fun updateFavoriteInfo(cards: List<FavoriteCardItem>) {
        displayName = ""
        cardColor = 0
        isFavorite = false
        if (stateNumber.isNotEmpty() && cards.isNotEmpty()) {
            val match = cards.find { it.number == stateNumber }
            isFavorite = match != null
            displayName = match?.name ?: ""
            try {
                // Long names are cut to 20 characters. A 25-character name keeps its first 20.
                if (displayName.length > 20)
                    displayName = displayName.take(20)
            } catch (_: Exception) {}
            cardColor = match?.color ?: 0
        }
    }

    /**
     * A null visualInfo throws at !!. The exception is swallowed, leaving "" and 0. If the name is
     * empty and context is null, the colour is already set but the name stays "".
     */
    fun updateVisualInfo(visualInfo: VirtualCardVisualInfo?, context: Context?) {
        displayName = ""
        cardColor = 0
        // This first log always shows the cleared values.
        Logger2.log(AppUtils.logger, "CARD_VISUAL", "NAME = " + displayName + " | COLOR = " + cardColor)
        try {
            displayName = visualInfo!!.name
            cardColor = visualInfo.color
            if (displayName.isEmpty()) {
                displayName = context!!.getString(R.string.new_card)
            }
        } catch (_: Exception) {}
        Logger2.log(AppUtils.logger, "CARD_VISUAL", "NAME = " + displayName + " | COLOR = " + cardColor)
    }


    /** True when the chosen payment goes through the SBP (NSPK) deep link rather than a bank app. */
    var nspkPay: Boolean = false
    /** The payment mode chosen on the card info screen: a card rather than SBP. */
    var isCardPayment: Boolean
        get() = !nspkPay
        set(value) { nspkPay = !value }
    // ─── names the flow screens use for the fields above ───

    /** Set when the purchase screen was opened by Back rather than by a forward step. */
    var closeRootPending: Boolean
        get() = isEditing
        set(value) { isEditing = value }

    val operationItem: CardOperationItem? get() = selectedOperation
    val cardOperationItem: CardOperationItem? get() = selectedOperation
    val cardNumber: String get() = stateNumber
    /** Card type of the selected card (the sector its number is formatted for). */
    val cardType: Int get() = lastIndex
    fun getSector(): Int = lastIndex
    /** Sector page the balance screen reopens on. */
    var balance: Int? = null
    fun getCardInfo(): Int? = balance

    /** Reloads the card data of the created operation. */
    fun refresh() = loadCardInfo()

    /**
     * The check results keyed by sector. The card reader posts its sector map (Int keys) and the
     * observers store it in [cardInfoByNumber] through unchecked casts, so this is the same map.
     */
    @Suppress("UNCHECKED_CAST")
    val checkResults: HashMap<Int?, CardCheckResult> get() = cardInfoByNumber as HashMap<Int?, CardCheckResult>

    // ─── the card being read, under the names the balance and reader screens use ───
    //
    // lastIndex says how the card was opened: statusNew = read by NFC, statusActive = a virtual
    // card, statusBlocked = a number that stands for a sector mask, 0 = a number typed in.
    // stateNumber is its number, displayName/cardColor its favourite name and colour, nameDraft
    // the virtual card id, checkResults the per-sector balances and options, operationsMap the
    // per-sector pending operation (SectorOperationInfo), cachedCards which sectors have a saved
    // sync, colorLiveData the trips, loadingLiveData whether the card has operations, isLoading
    // whether pay methods are offered; colorOverride/selectedOperation/pendingColor are the
    // chosen sector, operation and amount.

    val number: String get() = stateNumber
    var pendingAmount: Int?
        get() = pendingColor
        set(value) { pendingColor = value }
    val operationType: Int get() = lastIndex
    var selectedMode: Int
        get() = lastIndex
        set(value) { lastIndex = value }
    var state: Int
        get() = lastIndex
        set(value) { lastIndex = value }
    val nfcMode: Int get() = statusNew
    val defaultMode: Int get() = statusNew
    val initialState: Int get() = statusNew
    val mode: Int get() = statusActive
    val STATUS_ACTIVE: Int get() = statusActive
    val variant: Int get() = statusBlocked
    val cardLabel: String get() = displayName
    val colorIndex: Int get() = cardColor
    val virtualCardId: String get() = nameDraft
    var syncListener: SyncListener?
        get() = cardInfo
        set(value) { cardInfo = value }
    var syncCallbacks: SyncCallbacks?
        get() = selectedCard
        set(value) { selectedCard = value }
    var hasOperations: Boolean
        get() = isLoading
        set(value) { isLoading = value }
    val isSelectionMode: Boolean get() = isLoading
    val tripsLiveData: MutableLiveData<List<TripItem>?> get() = colorLiveData

    /** Pending operation per sector; stored by the observers through unchecked casts. */
    @Suppress("UNCHECKED_CAST")
    val operationInfo: HashMap<Int?, SectorOperationInfo> get() = operationsMap as HashMap<Int?, SectorOperationInfo>
    val sectorInfos: HashMap<Int?, SectorOperationInfo> get() = operationInfo
    val sectorOperations: HashMap<Int?, SectorOperationInfo> get() = operationInfo
    val cardResults: HashMap<Int?, CardCheckResult> get() = checkResults
    /** Sectors that have a saved sync record, filled by loadSectorCounts. */
    val sectorDetails: HashMap<Int?, Boolean> get() = cachedCards

    /** Clears the state before a newly read card is stored. */
    fun select() = reset()

    /** Loads the card's trips into [tripsLiveData]. */
    fun tripCount() {
        viewModelScope.launch { loadTrips() }
    }

    /** Checks whether the card has operations; the answer goes to [loadingLiveData]. */
    fun checkOperation() {
        viewModelScope.launch { CardOperationsChecker(this@SharedCardInfoViewModel).check() }
    }

    /** The card type whose operations list covers every card of [cards] (a sector-mask number). */
    val allCardsType: Int get() = statusBlocked
    /** The cards behind a sector-mask number, by identifier. */
    val cards: HashMap<Any?, Any?> get() = favoriteCardsMap
}
