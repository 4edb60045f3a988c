package ru.cyvezo.transport.fragment

import a.CoroutineLauncher
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.ui.ApplyCardSelectionCoroutine
import app.ui.CardColorLoader
import app.ui.CardDetailsLoader
import app.ui.loadCardList
import app.ui.CardProfileLoader
import app.ui.CardProfilesRefresher
import app.ui.LoadCardExpiryCoroutine
import app.ui.LoadCardProfilesCoroutine
import app.ui.LoadVirtualCardUsersCoroutine
import app.ui.RefreshByVidCoroutine
import app.ui.refreshCardsCoroutine
import app.ui.ShortcutRefreshCoroutine
import app.ui.SyncVirtualCardCoroutine
import app.ui.VirtualCardBackgroundCheck
import app.ui.loadVirtualCards
import app.ui.VirtualCardLoadCoroutine2
import app.ui.VirtualCardPreloadJob
import app.ui.loadCardProfiles as loadProfileMaps
import app.ui.LoadCardVisualsCoroutine
import app.ui.refreshVirtualCard
import app.ui.refreshVirtualCards
import app.ui.VirtualCardsLoader
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.card.sync.VirtualCardRepository
import app.events.CardActionEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardIssueOperation
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.api.models.card.SectorOperationInfo
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.PCardInfoDetail
import app.ui.CardPagesLoader
import app.ui.CardIssueTask
import app.ui.VirtualCardRefreshCoroutine
import app.ui.issueCardCoroutine
import ru.cyvezo.transport.virtualcard.VirtualCardExpDateStatus
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutHelper
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutInfo
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class VirtualCardViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    /**
     * The operation of a card being issued; set while it is created, then cleared.
     */
    val cardsState = MutableLiveData<CardIssueOperation?>()
    val _busyState = MutableLiveData(false)
    /** Set while the card screen was opened for a virtual card launch; back then retries the load. */
    val isVirtualLaunch: MutableLiveData<Boolean> get() = _busyState

    init {
        MutableLiveData(false)
    }

    val refreshingState = MutableLiveData(false)
    val syncingState = MutableLiveData(false)
    val cardNumbersState = MutableLiveData(HashMap<String, VirtualCardVisualInfo>())
    val visibleState = MutableLiveData(true)
    val cardStatusesState = MutableLiveData(HashMap<String, VirtualCardExpDateStatus>())
    val cardNumbersByVid = MutableLiveData(HashMap<String, CardListItem>())
    val cardColorsState = MutableLiveData(HashMap<String, PCardInfoDetail>())
    val cardProfilesState = MutableLiveData(HashMap<String, String>())
    val cardInfoState = MutableLiveData(HashMap<String?, VirtualCardVisualInfo?>())
    val colorState = MutableLiveData<List<CardListItem>>(emptyList())
    val profileState = MutableLiveData<List<CardListItem>>(emptyList())
    val expDateState = MutableLiveData<List<CardListItem>>(emptyList())
    val warningState = MutableLiveData(false)
    val errorState = MutableLiveData<Int?>()
    val activatedState = MutableLiveData(false)
    val balanceState = MutableLiveData<CardActionEvent?>()
    val pricesState = MutableLiveData<Map<Int, CardCheckResult>?>()
    val periodsState = MutableLiveData<HashMap<Int, SectorOperationInfo>?>()
    val visualInfoState = MutableLiveData<List<PaymethodItem>?>(emptyList())
    val loadedState = MutableLiveData(false)
    val messageState = MutableLiveData<VirtualCardRepository?>()
    val shortcutState = MutableLiveData<CardActionEvent?>()
    val renewState = MutableLiveData(false)

    var isSyncing = false
    var busy = false
    var lastSyncTime: Long = 0
    var pendingRefresh = false
    var lastCheckTime: Long = 0
    var isLoadingCards = false
    var counter = 0
    var selectedCard: Job? = null
    var selectedNumber: String? = null
    var isCheckingStatus = false
    var isRenewing = false
    // Filled by CardProfilesRefresher: colorCache holds the profiles found while resolving the
    // card colours (by profile id), profileCache the colours of those profiles (by colour id).
    val colorCache = HashMap<Int, CardProfile>()
    var isLoadingStatus = false
    var isPollingStatus = false
    var isProcessing = false
    val profileCache = HashMap<Int, CardColor>()
    var isFirstLaunch = true
    var cardProfiles: List<CardListItem> = emptyList()
    val isLinkedState = MutableLiveData(false)
    val availableProfilesState = MutableLiveData<List<CardProfile>>(emptyList())
    val profileDetailsState = MutableLiveData(HashMap<Any, Any>())
    val profilesState = MutableLiveData<HashMap<Int, CardProfile>>()
    val selectedProfileState = MutableLiveData<Any?>()
    val profileColorsState = MutableLiveData(HashMap<Any, Any>())
    val profilesLoadingState = MutableLiveData(false)
    /** Raised by loadCardPeriods once the profile it fetched is known. */
    val alertState = MutableLiveData(false)
    var lastProfileFetchTime: Long = 0
    var fetchingProfiles = false

    /** Region id that the cached [cardProfiles] were loaded for. */
    var profilesRegionId = 123456789
    val requestTimeoutMs = 30000L
    /**
     * One hour, that is 3,600,000 ms.
     */
    val pollIntervalMs = TimeUnit.HOURS.toMillis(1)
    val maxRetries = 5

    /** Set while a sync should report its errors on the screen (the screen clears it on each new view). */
    var hasBackgroundWarning = false

    val warningShown = 1
    val warningHidden = 2

    companion object {
        /** Java and static-style callers of [pollStatus]. */
        @JvmStatic
        suspend fun pollStatus(model: VirtualCardViewModel) = model.awaitIdle()

        /** Java and static-style callers of [loadCardProfiles]. */
        @JvmStatic
        suspend fun loadCardProfiles(model: VirtualCardViewModel, force: Boolean) = model.loadCardProfiles(force)

        @JvmStatic
        suspend fun requestProfiles(model: VirtualCardViewModel, renew: Boolean) = model.loadCardProfiles(renew)

        @JvmStatic
        fun updateActivateProfiles(model: VirtualCardViewModel) = model.updateActivateAvailableCardProfilesInfo()

        /** Consumes a pending background-warning request before the background check is scheduled. */
        @JvmStatic
        fun prepareBackgroundCheck() {
            hasBackgroundWarning()
        }

        /** See [hasBackgroundWarning]: false once the warning was requested three times. */
        @JvmStatic
        fun shouldShowBackgroundWarning() = hasBackgroundWarning()

        /** Drops finished work records, so the observers start from the pending and running work. */
        @JvmStatic
        suspend fun clearPendingWork() {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                androidx.work.WorkManager.getInstance(App.getAppContext()).pruneWork().result.get()
            }
        }

        /**
         * Increments the stored background warning counter when the warning was flagged
         * as required, clears the flag and stores the check time.
         *
         * @return true while the counter is below 3
         */
        @JvmStatic
        fun hasBackgroundWarning(): Boolean {
            var counter = AppUtils.getInt(0, "settings", "virtual-card-background-warning-required-counter")
            // The counter only grows while the "required" flag is set, and the flag is cleared
            // right after. Each time the flag is raised adds at most one to the counter.
            if (AppUtils.getBoolean(
                    "settings",
                    "virtual-card-background-warning-required",
                    false
                )
            ) {
                counter++
                AppUtils.setInt(counter, "settings", "virtual-card-background-warning-required-counter")
                AppUtils.setBackgroundWarningRequired(false)
                AppUtils.setLong("virtual-card-last-background-check", System.currentTimeMillis())
            }
            // The counter is compared after any increment. A stored 2 with the flag set becomes 3
            // and returns false. With the flag unset, the same call returns true.
            return counter < 3
        }
    }

    fun updateActivateAvailableCardProfilesInfo() {
        AppUtils.logger.log("PROFILE_CHECK", "updateActivateAvailableCardProfilesInfo")
        AppUtils.logger.log("NITECORE", "updateActivateAvailableCardProfilesInfo()")
        viewModelScope.launch { CardProfilesRefresher(this@VirtualCardViewModel).refresh() }
    }

    /**
     * Loads the card profiles into [cardProfiles].
     *
     * Unless [force] is set, profiles loaded less than 5 seconds ago for the current
     * region are kept. Load errors are ignored.
     */
    suspend fun loadCardProfiles(force: Boolean) {
        // Wait until a running load has finished
        while (fetchingProfiles) {
            delay(100L)
        }
        if (!force) {
            val profiles = cardProfiles
            // The cache is reused only when it is non-empty, was fetched within 5 seconds in
            // either direction (abs), and belongs to the current region. A region change or an
            // empty list always triggers a fetch.
            if (profiles != null && profiles.isNotEmpty() &&
                abs(System.currentTimeMillis() - lastProfileFetchTime) <= 5000L &&
                profilesRegionId == AppState.regionId
            ) {
                return
            }
        }
        try {
            fetchingProfiles = true
            // If this throws, cardProfiles, profilesRegionId and lastProfileFetchTime keep their
            // previous values. The next call without force therefore checks against the older
            // fetch.
            cardProfiles = cityExport.cardWorker.createCardSession().loadCardList()
            profilesRegionId = AppState.regionId
            lastProfileFetchTime = System.currentTimeMillis()
        } catch (e: Exception) {
        }
        // This runs after the catch, so an Exception from the fetch does not leave waiters
        // spinning in the loop above.
        fetchingProfiles = false
    }

    /**
     * Suspends until no card operation is running and no pending operation is set in [App].
     */
    suspend fun pollStatus() = awaitIdle()

    suspend fun awaitIdle() {
        while (true) {
            // All six busy flags must be false before the pending operation is checked. A null or
            // empty pending operation counts as idle.
            if (!isLoadingStatus && !isPollingStatus && !isLoadingCards && !isCheckingStatus && !isRenewing && !isProcessing) {
                // App.pendingOperation is read while holding the App monitor.
                val operation = synchronized(App) {
                    App.pendingOperation
                }
                if (operation.isNullOrEmpty()) {
                    return
                }
            }
            // This retries every 200 ms with no upper limit, so it suspends for as long as any
            // flag stays set or an operation stays pending.
            delay(200L)
        }
    }

    /**
     * Tries to find the virtual card identifier by card number.
     *
     * @param number card identifying number
     * @return virtual card ID or null value if not found
     */
    fun findVidByNumber(number: String): String? {
        val cards = cardNumbersByVid.value
        if (cards != null) {
            // If several cards share a number, the key returned is whichever the HashMap yields
            // first, and that order is not defined.
            val entry = cards.entries.find { it.value.number == number }
            return entry?.key
        }
        return null
    }

    /**
     * Launches a refresh of a single card by its number in [viewModelScope].
     *
     * @param number number of the card to refresh
     */
    fun refreshCardByNumber(number: String) {
        viewModelScope.launch { refreshVirtualCard(this@VirtualCardViewModel, number) }
    }

    /**
     * Launches a refresh of a single virtual card by its virtual identifier.
     *
     * @param vid virtual card identifier
     */
    fun refreshCardByVid(vid: String) {
        viewModelScope.launch(block = RefreshByVidCoroutine(this, vid, null))
    }

    /**
     * Checks whether the Cipurse virtual card is ready for use.
     * Conditions:
     * - a region is selected
     * - card features are available
     * - at least one card exists or card issuing is available
     *
     * @return true if the card is ready, false otherwise or on error
     */
    fun isCipurseReady(): Boolean {
        // Any exception while checking region, flags or the card list makes the card count as not
        // ready.
        return try {
            AppState.isRegionSelected() && FeatureFlags.canUseCards() &&
                    (cityExport.virtualCipurseCardWorker.getUserCardsList().isNotEmpty() || FeatureFlags.canIssueCard())
        } catch (e: Exception) {
            false
        }
    }

    fun syncCards(force: Boolean) {
        viewModelScope.launch { VirtualCardLoadCoroutine2(this@VirtualCardViewModel, force).load(this) }
    }

    fun refreshCards(force: Boolean) = syncCards(force)

    fun setWorkState(state: Int, tag: String) = setCardState(state, tag)

    /** The cards were loaded at least once since the screen started. */
    val cardsLoaded: Boolean get() = loadedState.value == true

    /**
     * Reads again the states of the three card checks from WorkManager and publishes them as
     * setCardState does for the observed changes (6 when there is no work under the tag).
     */
    suspend fun reloadWorkState() {
        val workManager = androidx.work.WorkManager.getInstance(App.getAppContext())
        for (tag in listOf(
            app.sync.CardWorkNames.payCardsCheckName(),
            app.sync.CardWorkNames.processingCardsCheckName(),
            app.sync.CardWorkNames.backgroundCardsCheckName()
        )) {
            val infos = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                workManager.getWorkInfosByTag(tag).get()
            }
            setCardState(infos.lastOrNull()?.let { it.state.ordinal + 1 } ?: 6, tag)
        }
    }

    fun setCardState(state: Int, tag: String) {
        viewModelScope.launch { refreshVirtualCards(tag, this@VirtualCardViewModel, state) }
    }

    fun loadProfiles(id: Int) {
        CoroutineLauncher.launch(viewModelScope, null, null, ApplyCardSelectionCoroutine(id, null, this), 3)
    }

    fun refreshCardStatuses() {
        viewModelScope.launch { loadVirtualCards(this@VirtualCardViewModel) }
    }

    fun reloadAll(withCard: Boolean) {
        // The background permission check runs only when both the argument and the card feature
        // flag are true.
        if (withCard && FeatureFlags.isCardFlagEnabled()) {
            checkBackgroundPermission()
        }

        // These five loaders start concurrently in viewModelScope. Their relative order of
        // completion is not fixed, and all of them are cancelled when the ViewModel is cleared.
        CoroutineLauncher.launch(viewModelScope, null, null, LoadVirtualCardUsersCoroutine(this, null), 3)
        CoroutineLauncher.launch(viewModelScope, null, null, LoadCardProfilesCoroutine(this, null), 3)
        CoroutineLauncher.launch(viewModelScope, null, null, LoadCardExpiryCoroutine(this, null), 3)
        CoroutineLauncher.launch(viewModelScope, null, null, LoadCardVisualsCoroutine(this, null), 3)
        viewModelScope.launch { loadCardList() }
        viewModelScope.launch(block = ShortcutRefreshCoroutine(this, null))
        // Status polling is started with immediate = true on every reload.
        startStatusPolling(true)
    }

    fun checkBackgroundPermission() {
        viewModelScope.launch { CardDetailsLoader(this@VirtualCardViewModel).load() }
    }

    /** Reloads the user's regional card list (see loadCardList). */
    suspend fun loadUserCards() = loadCardList()

    fun refreshBalances() {
        viewModelScope.launch { VirtualCardsLoader.load(this@VirtualCardViewModel) }
    }

    fun startStatusPolling(immediate: Boolean) {
        viewModelScope.launch { loadProfileMaps(immediate) }
    }

    fun hasUserCards(): Boolean {
        return try {
            cityExport.virtualCipurseCardWorker.getUserCardsList().isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Checks whether full card data is stored for the given [vid].
     *
     * @param vid virtual card identifier
     * @return `true` when the card data exists, `false` otherwise or on error
     */
    fun isCardDataPresent(vid: String?): Boolean {
        return try {
            cityExport.virtualCipurseCardWorker.cardFullDataPresent(vid ?: return false)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Checks card status by card number.
     *
     * The VID is resolved from [cardNumbersByVid] first.
     *
     * @param number card number to match in [CardListItem.number]
     * @return `true` when card features are available and the last card status equals 200
     */
    fun isCardStatusOk(number: String): Boolean {
        if (FeatureFlags.canUseCards()) {
            val vid =
                cardNumbersByVid.value?.entries?.firstOrNull { it.value.number == number }?.key
            // Returns false when no card in cardNumbersByVid has this number, without asking the
            // worker.
            return vid != null && getCardLastStatus(vid) == 200
        } else {
            return false
        }
    }

    fun activateCard(activity: FragmentActivity?, vid: String) {
        viewModelScope.launch { SyncVirtualCardCoroutine(this@VirtualCardViewModel, vid, activity!!)(this) }
    }

    fun requestCardRenewal() {
        CoroutineLauncher.launch(viewModelScope, null, null, VirtualCardPreloadJob(this, null), 3)
    }

    fun refreshCardList() {
        viewModelScope.launch { VirtualCardBackgroundCheck(this@VirtualCardViewModel) }
    }

    /**
     * Launches a refresh of the user's cards data in [viewModelScope].
     */
    fun refreshUserCards() {
        viewModelScope.launch { refreshCardsCoroutine(this@VirtualCardViewModel) }
    }

    fun getCardExpDateStatus(vid: String): VirtualCardExpDateStatus {
        return cityExport.virtualCipurseCardWorker.cardExpDateValid(
            cityExport.virtualCipurseCardWorker.getCardExpdate(
                vid
            )
        )
    }

    /**
     * Creates shortcuts for the user's virtual cards.
     *
     * The method reads the virtual cards stored for the current region group
     * and builds [VirtualCardShortcutInfo] items containing basic visual information
     * (VID, number, color and title). These shortcuts are then passed to
     * [VirtualCardShortcutHelper].
     *
     * If [VirtualCardShortcutHelper.initializeRequire] returns `false`,
     * the method performs no action.
     *
     */
    fun createCardShortcuts() {
        if (VirtualCardShortcutHelper.initializeRequire()) {
            val shortcuts = LinkedList<VirtualCardShortcutInfo>()
            val settingsKey: String = SettingsKeys.getRegionalVCardGroupName(
                AppState.getRegionGroup(),
                AppState.regionId
            )
            val list: List<String>
            val virtualCardGroup = App.instance.getSharedPreferences(settingsKey, 0)
                .getString("virtual-card-user-set", null)
            if (virtualCardGroup == null) list = emptyList()
            else list = virtualCardGroup.split("|")
            // Iterates over a copy of the split list.
            for (vid in ArrayList<String>(list)) {
                val visualInfo = cityExport.virtualCipurseCardWorker.getCardVisualInfo(vid)
                val color = cityExport.virtualCipurseCardWorker.getCardColor(vid)
                shortcuts.add(
                    VirtualCardShortcutInfo(
                        vid,
                        cityExport.virtualCipurseCardWorker.getCardNumber(vid),
                        visualInfo.color,
                        visualInfo.name,
                        if (color != null) color.default else null
                    )
                )
            }
            VirtualCardShortcutHelper.initShortcuts(shortcuts)
        }
    }

    fun isStatusStale(vid: String): Boolean {
        val lastStatus = cityExport.virtualCipurseCardWorker.getCardLastStatusTime(vid)

        val cal = Calendar.getInstance()
        cal.timeInMillis = lastStatus
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        // The last status time is first cut back to local midnight of its day, so the 48 hours run
        // from that midnight. A status taken at 23:00 turns stale at 00:00 two days later, only 25
        // hours afterwards. Because of abs, a timestamp 48 hours or more in the future also counts
        // as stale.
        return abs(System.currentTimeMillis() - cal.timeInMillis) >= TimeUnit.HOURS.toMillis(48)
    }

    fun findCardColor(colorId: Int?): CardColor? {
        if (colorId != null) {
            val result = Ref.ObjectRef<Any?>()
            // runBlocking blocks the calling thread until CardColorLoader completes. If the loader
            // never sets result.element, the method returns null.
            runBlocking { CardColorLoader(result, this@VirtualCardViewModel, colorId).run(this) }
            return result.element as CardColor?
        }
        return null
    }

    fun getCardNumberSafe(msIssuerCardId: String?): String {
        // A null or empty id returns "" without calling the worker. Exceptions from the worker
        // also map to "".
        return if (msIssuerCardId.isNullOrEmpty()) {
            ""
        } else {
            try {
                cityExport.virtualCipurseCardWorker.getCardNumber(msIssuerCardId)
            } catch (e: Exception) {
                ""
            }
        }
    }

    /**
     * Finds a CardProfile by profile id, blocking until the lookup completes.
     * Returns null for a null id.
     */
    fun findCardProfile(profileId: Int?): CardProfile? {
        if (profileId != null) {
            val result = Ref.ObjectRef<Any?>()
            // Blocks the calling thread the same way findCardColor does. The result is null unless
            // CardProfileLoader sets it.
            runBlocking { CardProfileLoader(result, this@VirtualCardViewModel, profileId).run(this) }
            return result.element as CardProfile?
        }
        return null
    }

    /**
     * Finds card visual info by card number.
     * Returns an empty visual info if any error occurs.
     */
    fun findCardByNumber(number: String): VirtualCardVisualInfo {
        return try {
            cityExport.virtualCipurseCardWorker.findCardByNumber(number)
        } catch (e: Exception) {
            // The fallback uses an empty name and 0, so callers get a value instead of an
            // exception.
            VirtualCardVisualInfo("", 0)
        }
    }

    /**
     * Returns the extension price for a given card profile id, or 0 when unknown.
     */
    fun getExtendPrice(profileId: Int): Int {
        // Returns 0 both when profilesState has no value yet and when the id is missing. Callers
        // cannot tell either case from a real price of 0.
        return profilesState.value?.get(profileId)?.extendPrice ?: 0
    }

    fun getCardExpDate(vid: String): String {
        return cityExport.virtualCipurseCardWorker.getCardExpdate(vid) ?: ""
    }

    fun getProfilePeriod(profileId: Int): Int {
        // Uses the first profile with a matching id. An unknown id or an empty list gives 0.
        return availableProfilesState.value?.firstOrNull { it.id == profileId }?.period ?: 0
    }

    fun getProfileIssuePrice(profileId: Int): Int {
        // Returns 0 for an unknown id, in the same way as getProfilePeriod.
        return availableProfilesState.value?.firstOrNull { it.id == profileId }?.issuePrice ?: 0
    }

    fun getCardLastStatus(vid: String): Int {
        return cityExport.virtualCipurseCardWorker.getCardLastStatus(vid)
    }


    // The card pages' inputs (VirtualCardListAdapter2.updateCards, VirtualCardAdapter.updateData),
    // under the names the card screens read them by. Maps are keyed by virtual card id (vid).

    /** Card colours by colour id, published with [profilesState] by the profile loaders. */
    val priceState = MutableLiveData<HashMap<Int, CardColor>>()
    /** Cards in the middle of a sync (flagged in App.lockHolder), by vid; shown as temporarily blocked. */
    val tempBlockedState = MutableLiveData(HashMap<String, Boolean>())
    /** Profile id of each stored card, by vid (LoadCardProfilesCoroutine). */
    val periodMapState = MutableLiveData(HashMap<String, Int>())
    /** Card profiles offered for issue and activation. */
    val profileListState get() = availableProfilesState
    val numberMapState get() = cardNumbersByVid
    val cardStatusState get() = _busyState
    /** The last card action event (balance check or activation); cleared once handled. */
    val pendingOperation get() = balanceState
    val actionEvent get() = balanceState
    val cardActionEvent get() = balanceState

    /** Visual info (name, colour) of each stored card. */
    val visualInfos get() = cardNumbersState
    val virtualCards get() = cardNumbersState
    val visualInfo get() = cardNumbersState
    /** The server's card items of the stored cards. */
    val cards get() = cardNumbersByVid
    val cardItems get() = cardNumbersByVid
    val cardBalances get() = cardNumbersByVid
    val cardsMap get() = cardNumbersByVid
    val regionalCardsFlow get() = cardNumbersByVid
    /** Expiry status of each stored card. */
    val cardTickets get() = cardStatusesState
    val expDateStatuses get() = cardStatusesState
    val cardStates get() = tempBlockedState
    val cardStatuses get() = tempBlockedState
    /** Personalised card details (CardDetailsLoader). */
    val persoDetails get() = cardColorsState
    val cardLimits get() = persoDetails
    /** Personalised card photos (VirtualCardsLoader). */
    val persoImages get() = cardProfilesState
    val cardOptions get() = persoImages
    val persoPhotos get() = priceState
    val profileData get() = priceState
    val cardTariffs get() = priceState
    val cardColors get() = priceState
    /** Card profiles by profile id. */
    val profilesById get() = profilesState
    val cardPasses get() = profilesState
    val profiles get() = profilesState
    val colorIds get() = periodMapState
    val profileIds get() = periodMapState
    val cardExtras get() = periodMapState
    val cardProfileIds get() = periodMapState
    /** All the account's cards on the server ([cardProfiles] as last published). */
    val allCards get() = expDateState
    val pendingCardList get() = expDateState
    /** Server cards not yet in the user's set (offered for activation). */
    val cardList get() = colorState
    val cardOrder get() = colorState
    val externalCards get() = colorState
    val availableCards get() = colorState
    val unlinkedCardList get() = colorState
    /** Server cards whose issue is still pending (status 200). */
    val pendingCards get() = profileState
    /** The card profiles on offer for a new card; home shows its add tile while there are any. */
    val cardOperations get() = availableProfilesState
    val activeCards get() = profileState
    val newCardsState get() = profileState
    val activeLinkedRegionalCard get() = profileState
    // The profile tab's card list (CardListObserver) reads the same states under these names.
    val profileCards get() = profileState
    val extraCards get() = cardNumbersByVid
    val statusCodes get() = tempBlockedState
    val newCards get() = cardColorsState
    val colorMap get() = priceState
    val profileMap get() = profilesState
    val details get() = cardNumbersState
    // ───── the home screen's view of the cards

    /** Ticket states the home screen reacts to (a ticket waiting, one opened, the pending list, a purchase, an operation's end). */
    val pendingTicket = MutableLiveData<Any?>()
    val openedTicket = MutableLiveData<Any?>()
    val pendingTickets = MutableLiveData<List<Any>?>()
    val buyCardData = MutableLiveData<Any?>()
    val operationFinished = MutableLiveData<Any?>()

    /** The user's cards by vid. */
    val userCards get() = cardNumbersByVid
    /** The home pager is set up once the user's cards are known. */
    val partnerCards get() = cardNumbersByVid
    val balanceInfo get() = balanceState

    /** The account's card list as last loaded by [loadCardProfiles]. */
    val userProfiles get() = cardProfiles
    /** The workers the card jobs use. */
    val workers get() = cityExport
    /** A card session over the card calls and the virtual card store. */
    val repository: VirtualCardRepository get() = cityExport.cardWorker.createCardSession()
    /** Set while a card is being issued; [awaitIdle] waits for it. */
    @set:JvmName("changePollingStatus")
    var pollingStatus: Boolean
        get() = isPollingStatus
        set(value) { isPollingStatus = value }
    /** Rounds of the pay-cards status check run so far. */
    var requestCounter: Int
        get() = counter
        set(value) { counter = value }

    /** Pulsed (true, then false) when a card was removed. */
    val cardRemovedEvent get() = activatedState
    /** Pulsed when the card set changed, so the card screens set their pages up again. */
    val cardsChangedEvent get() = refreshingState
    /** True while a card operation keeps the card screen busy. */
    val loading get() = _busyState
    /** Waited for before the status checks restart. */
    val isRetrying: Boolean get() = isProcessing
    /** Wait before a new status polling loop starts (not when forced). */
    val statusTimeoutMs get() = requestTimeoutMs

    // The status polling loop (VirtualCardRefresher) reads these.

    /** The polling loop pauses while a card is being issued. */
    fun getRefreshBlocked() = isSyncing

    /** The card issued or restored last; it is checked on the next pass. */
    fun getCardToCheckRecently() = selectedNumber

    fun setCardToCheckRecently(vid: String?) {
        selectedNumber = vid
    }

    /** Pause between passes while no card waits for its status. */
    fun getStatusCheckInterval() = pollIntervalMs

    /** Pause between passes while a card waits for its status. */
    fun getStatusIdleCheckInterval() = requestTimeoutMs

    /** With no user card left, the background check is cancelled (see refreshCardList). */
    fun onNoUserCards() = refreshCardList()

    fun reload(withCard: Boolean) = reloadAll(withCard)

    fun getVirtualIdByNumber(number: String) = findVidByNumber(number)

    /** Server cards the user can restore on this device. */
    val cardsData get() = colorState

    fun getCardPeriod(profileId: Int) = getProfilePeriod(profileId)

    /** Refreshes the card profiles offered for a new card. */
    fun issueCard() {
        viewModelScope.launch { VirtualCardRefreshCoroutine(this@VirtualCardViewModel).run() }
    }

    /** Issues a new virtual card; its operation is published in [cardsState]. */
    fun issueCard(colorIndex: Int, profileId: Int, selectedProfileId: Int) {
        viewModelScope.launch { issueCardCoroutine(this@VirtualCardViewModel, colorIndex, profileId, selectedProfileId) }
    }

    /** Continues (pays the extension of) the card with this number; see [CardIssueTask]. */
    fun cardIssued(cardNumber: String?, colorId: Int, profileId: Int) {
        viewModelScope.launch { CardIssueTask(this@VirtualCardViewModel, cardNumber ?: "", colorId, profileId).run(this) }
    }

    /** Syncs the cards; a nonzero [mode] forces it. */
    fun loadCards(mode: Int) = syncCards(mode != 0)

    /** Reloads the user's cards and the server's card lists (the restore sheet shows [cardsData]). */
    fun loadCards() = refreshUserCards()

    /** Reloads the account's card list (see [loadCardProfiles]). */
    suspend fun loadCards(force: Boolean) = loadCardProfiles(force)

    /** Waits until no other card operation runs, before a card is issued. */
    suspend fun prepareCardIssue() = awaitIdle()

    /** Saves a newly issued card's profile when it is unknown, then reloads the profile maps. */
    suspend fun loadCardPages(profileId: Int) = CardPagesLoader(profileId, this).load()

    fun refreshNewCardsList() = refreshCardList()

    fun refreshActivateAvailableProfiles() = updateActivateAvailableCardProfilesInfo()

    fun updateCardsState() = updateActivateAvailableCardProfilesInfo()

    fun updateCardState() = updateActivateAvailableCardProfilesInfo()

    /** Reloads every card input after a card's visual info changed. */
    fun reloadCards() = reloadAll(false)

    fun getCardNumber(vid: String) = getCardNumberSafe(vid)

    /** A card's status changed while the card screen is open: reload every card input. */
    fun handleBackWithAuth(withCard: Boolean) = reloadAll(withCard)

    fun onFirstBannerShown() {
        isFirstLaunch = false
    }

    suspend fun syncData() = loadUserCards()

    suspend fun getCardFields() = CardDetailsLoader(this).load()

    /** Logs which profile card the user picked and how (tap or swipe). */
    fun logCardClick(profile: CardProfile, source: String) {
        app.analytics2.Logger2.log(AppUtils.logger, source, profile.id.toString())
    }
}
