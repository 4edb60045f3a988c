/*
 * Declares the contract for stored virtual cards, keyed either by vid or by card number. It covers
 * lookups, last status and its time, personal data and photos, colors and profiles, and the user,
 * global, updated and restore card lists. Its suspend members must be called from a coroutine.
 */
package ru.cyvezo.transport.virtualcard

import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.api.models.card.CardStateDescription
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

interface VirtualCipurseCardWorker {

    /**
     * The result is nullable, so callers must handle a number with no vid. findCardVidByNumber and
     * getRestoreCardVidByNumber also look up vids by number.
     */
    fun findUserCardVidByNumber(cardNumber: String): String?

    fun findCardByNumber(cardNumber: String): VirtualCardVisualInfo

    fun getCardStateDescription(cardNumber: String, state: Int): CardStateDescription?

    fun saveCardStateDescription(cardNumber: String, state: Int, description: String)

    fun getCardNumber(vid: String): String

    fun getCardNumberInfo(cardNumber: String): CardListItem

    fun cardDataPresent(cardNumber: String): Boolean

    fun getCardLastStatus(cardNumber: String): Int

    fun getCardLastStatusTime(cardNumber: String): Long

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        UnrecoverableKeyException::class,
        CertificateException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun getDataForStatus(vid: String): String?

    fun getPCardDataUpdated(vid: String): String?

    fun getCardFingerprint(cardNumber: String): String?

    fun updateCardNumber(vid: String, cardNumber: String)

    fun updateCardLastStatus(vid: String, status: Int)

    fun removeFromUpdatedCardList(vid: String)

    fun putToUpdatedCardList(vid: String)

    fun updateCardLastStatusTime(vid: String)

    fun checkSelectedCardValueValid(): Boolean

    fun getRestoreCardInfo(cardNumber: String): String?

    fun saveRestoreCardInfo(cardNumber: String, value: String)

    fun removeRestoreCardInfo(cardNumber: String)
    fun getCardProfileInfo(cardNumber: String): Int
    /**
     * getCardColor is overloaded by a card-number String and by an Int index, and both forms may
     * return null.
     */
    fun getCardColor(cardNumber: String): CardColor?
    fun getCardColor(index: Int): CardColor?
    fun initCard(vid: String, pass: String): Boolean

    fun getSelectedCard(): VirtualCard?
    fun removeCardPData(vid: String)

    fun updateCardPData(vid: String, password: String?, pdataStr: String?): List<String>

    fun updateCardImage(vid: String, image: ByteArray): Boolean

    fun getCardProfileId(cardNumber: String): Int?
    fun getGlobalCardsList(): List<String>

    fun getCard(vid: String): VirtualCard?

    fun updateCard(card: VirtualCard)

    fun getUserCardsList(): List<String>

    fun updateCardVisualInfo(vid: String, visualInfo: VirtualCardVisualInfo)

    fun getCardVisualInfo(vid: String): VirtualCardVisualInfo

    fun getCardColors(profileIds: List<Int>): List<CardColor>

    fun updateCardData(vId: String, cardDataBase64: String): Boolean

    fun getSelectedCardPersoExtra(): String?
    fun updateFields(fields: List<PCardInfoField>)
    fun checkMissingFields(missingFieldIds: List<String>): List<String>?
    fun checkUnusedFields(unusedFieldIds: List<String>)
    /**
     * getCardProfiles may return null, while getPresentCardProfiles and the two id-list methods
     * always return a non-null list.
     */
    suspend fun getCardProfiles(): List<CardProfile>?
    suspend fun getPresentCardProfilesIds(): List<Int>
    suspend fun getPresentCardProfiles(): List<CardProfile>
    suspend fun getCardColorsUpdateRequireIds(requiredIds: Boolean): List<Int>
    suspend fun getCardProfilesIds(requiredIds: Boolean): List<Int>
    suspend fun updateCardProfilesInfo(cardProfiles: List<CardProfile>)

    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        CertificateException::class
    )
    fun issueCard(vid: String, json: String, cardId: Int? = null)

    /**
     * Looks a profile up by numeric id. The vid overload below delegates to it through
     * getCardProfileInfo.
     */
    suspend fun getCardProfile(cardId: Int): CardProfile?

    /** The profile of a card given by its vid (its profile id is read from the card's open data). */
    suspend fun getCardProfile(vid: String): CardProfile? = getCardProfile(getCardProfileInfo(vid))
    fun cardFullDataPresent(vid: String): Boolean
    /**
     * Checks a card already loaded, without reading it again.
     */
    fun cardFullDataPresent(card: VirtualCard): Boolean

    /**
     * getPCardPhoto and getPCardInfoDetail are suspend, so loadSelectedCardPersoExtra, which calls
     * the latter, must itself be suspend.
     */
    suspend fun getPCardPhoto(vid: String): String?

    suspend fun getPCardInfoDetail(vid: String): PCardInfoDetail?
    fun removeCard(vid: String)
    fun updateCardPDataAvailable(vid: String): Boolean

    fun findCardVidByNumber(cardNumber: String): String?

    fun cardsPreload()
    fun moveCardToUserSet(vid: String)
    fun refreshUserCardList()
    fun updateCardColorsInfo(colors: List<CardColor>)
    fun incrementDecError(vid: String): Int
    fun incrementInitError(vid: String): Int
    /**
     * getCardExpdate returns a nullable String. cardExpDateValid accepts a null number and still
     * returns a VirtualCardExpDateStatus.
     */
    fun getCardExpdate(cardNumber: String): String?
    fun cardExpDateValid(cardNumber: String?): VirtualCardExpDateStatus
    fun getUpdatedCardList(): List<String>
    fun getRestoreCardVidByNumber(cardNumber: String): String?
    fun selectCard(vid: String)
}
