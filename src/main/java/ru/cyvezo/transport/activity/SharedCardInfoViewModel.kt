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
import app.main.loadSectorCounts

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

    var cachedCards = HashMap<Any?, Any?>()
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
}
