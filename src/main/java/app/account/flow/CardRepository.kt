/*
 * Wraps each card-related remote call behind one session gate and one re-login retry, so
 * CardHelper callers always get an ApiResponse, whether the failure came from the session check,
 * the login or the request itself. Every public method first checks the session and returns that
 * status unchanged when it is not 0. Otherwise it casts its own injected source to a concrete type
 * and calls it. After the call, AppState.refreshRegionId() together with status 6 decides whether
 * to log in again and rerun the same method with the same arguments. issueCard also builds a
 * hashed issue key from device, region and build data before sending.
 */
package app.account.flow

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.card.api.CardColorRemote
import app.card.api.CardColorSource
import app.card.api.CardDataRemote
import app.card.api.CardDataSource
import app.card.api.CardFieldRemote
import app.card.api.CardFieldSource
import app.card.api.CardIssueRemote
import app.card.api.CardIssueSource
import app.card.api.CardKeysRemote
import app.card.api.CardKeysSource
import app.card.api.CardListRemote
import app.card.api.CardListSource
import app.card.api.CardOptionsRemote
import app.card.api.CardOptionsSource
import app.card.api.CardProfileListRemote
import app.card.api.CardProfileListSource
import app.card.api.CardProfileRepository
import app.card.api.CardProfileSource
import app.card.api.CardPurchaseRepository
import app.card.api.CardPurchaseSource
import app.card.api.CardStateRepository
import app.card.api.CardStateSource
import app.card.api.CardStatusRepository
import app.card.api.CardStatusSource
import app.card.api.CardSyncRepository
import app.card.api.CardSyncSource
import app.logging.ErrorLogger
import app.utils.ArrayUtils
import ru.cyvezo.transport.BuildConfig
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardIssueCardRequestParam
import ru.cyvezo.transport.api.models.card.CardIssuePaymentItem
import ru.cyvezo.transport.api.models.card.*
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.utils.PromoCampaignHelper

/**
 * Holds one source per card endpoint plus the session helper; none is reassigned, and each method
 * reaches only its own source. Every method casts its dependency to a concrete type
 * (LoginGatedSessionHelper, CardPurchaseRepository, CardColorRemote and so on). The constructor
 * must therefore receive instances of those types, or the first call that uses one throws
 * ClassCastException.
 */
class CardRepository(
    private val sessionHelper: SessionHelper,
    private val cardKeysRequest: CardKeysSource,
    private val cardStateRequest: CardStateSource,
    private val cardOptionsRequest: CardOptionsSource,
    private val cardPurchaseRequest: CardPurchaseSource,
    private val cardSyncRequest: CardSyncSource,
    private val cardIssueRequest: CardIssueSource,
    private val cardStatusRequest: CardStatusSource,
    private val cardListRequest: CardListSource,
    private val cardDataRequest: CardDataSource,
    private val cardFieldRequest: CardFieldSource,
    private val cardColorRequest: CardColorSource,
    private val cardProfileRequest: CardProfileSource,
    private val cardProfileListRequest: CardProfileListSource
) : CardHelper {
    /**
     * Buys a product for a card named by its raw id and data bytes. It sends a fixed 2 as the
     * first argument and another 2 in the fifth slot, where purchaseCardWithKeys passes its
     * keyVersion. The card-number slot is sent as null.
     */
    override suspend fun purchaseCard(
        cardId: ByteArray?,
        cardData: ByteArray?,
        regionId: Int?,
        productId: Int,
        tariffId: Int,
        amount: Int,
        count: Int,
        paymentType: Int,
        description: String?
    ): ApiResponse<CardPurchaseResponseData> {
        // Session gate: the purchase source is called only when this check returns status 0. Any
        // other status goes straight back through ApiResponse.result, so no purchase request is
        // sent in that case.
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            // The same purchase call serves all three purchase variants. Only the values in its
            // first five argument slots tell them apart, so argument order here must stay aligned
            // with purchaseCardWithKeys and purchaseCardByNumber.
            val response = (cardPurchaseRequest as CardPurchaseRepository).purchase(
                2,
                null,
                cardId,
                cardData,
                2,
                regionId,
                productId,
                tariffId,
                amount,
                count,
                paymentType,
                description
            )
            // refreshRegionId() sits on the left of ||, so it runs after every request, not only
            // on status 6. The retry path is taken only when it returns true and the status is 6.
            // For example, status 6 with refreshRegionId() false returns that status-6 response as
            // is, and status 0 with it true is also returned unchanged.
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                // Re-login goes through the session helper's loginHelper. From here on the
                // original response is dropped, and the caller sees either the retried result or
                // the login status.
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    // On login status 0 the whole method is re-entered, so the session check, the
                    // purchase and the refreshRegionId() test all run again. This repeats for as
                    // long as each attempt ends in status 6 with refreshRegionId() true and login
                    // status 0. A login status such as 3 ends the chain with
                    // ApiResponse.result(3).
                    0 -> purchaseCard(
                        cardId,
                        cardData,
                        regionId,
                        productId,
                        tariffId,
                        amount,
                        count,
                        paymentType,
                        description
                    )

                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Same gate and retry as purchaseCard, but sends 1 as the first argument and the caller's
     * keyVersion, which may be null, in the fifth slot instead of the fixed pair of 2s.
     */
    override suspend fun purchaseCardWithKeys(
        cardId: ByteArray?,
        cardData: ByteArray?,
        keyVersion: Int?,
        regionId: Int?,
        productId: Int,
        tariffId: Int,
        amount: Int,
        count: Int,
        paymentType: Int,
        description: String?
    ): ApiResponse<CardPurchaseResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardPurchaseRequest as CardPurchaseRepository).purchase(
                1,
                null,
                cardId,
                cardData,
                keyVersion,
                regionId,
                productId,
                tariffId,
                amount,
                count,
                paymentType,
                description
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    // The retry passes keyVersion through unchanged, so a null key version stays
                    // null on every attempt.
                    0 -> purchaseCardWithKeys(
                        cardId,
                        cardData,
                        keyVersion,
                        regionId,
                        productId,
                        tariffId,
                        amount,
                        count,
                        paymentType,
                        description
                    )

                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Number-based purchase: the caller chooses requestType, and the card is named by cardNumber.
     * The id and data byte slots are sent as null, the mirror image of purchaseCard.
     */
    override suspend fun purchaseCardByNumber(
        requestType: Int,
        keyVersion: Int?,
        cardNumber: String?,
        regionId: Int?,
        productId: Int,
        tariffId: Int,
        amount: Int,
        count: Int,
        paymentType: Int,
        description: String?
    ): ApiResponse<CardPurchaseResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardPurchaseRequest as CardPurchaseRepository).purchase(
                requestType,
                cardNumber,
                null,
                null,
                keyVersion,
                regionId,
                productId,
                tariffId,
                amount,
                count,
                paymentType,
                description
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> purchaseCardByNumber(
                        requestType,
                        keyVersion,
                        cardNumber,
                        regionId,
                        productId,
                        tariffId,
                        amount,
                        count,
                        paymentType,
                        description
                    )

                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Looks up the color for an integer card id. The response type allows a null CardColor, and
     * whatever response the source returns is handed back unchanged unless the retry path applies.
     */
    override suspend fun getCardColor(cardId: Int): ApiResponse<CardColor?> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardColorRequest as CardColorRemote).fetchColor(cardId)
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardColor(cardId)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    override suspend fun getCardData(cardNumber: String?, cardCode: String?): ApiResponse<CardDataResponseData?> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            // cardNumber!! makes a non-null card number a precondition. A null value throws
            // NullPointerException here, after the session check has already run. cardCode may be
            // null and is passed on as is.
            val response = (cardDataRequest as CardDataRemote).fetchCardData(cardNumber!!, cardCode)
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardData(cardNumber, cardCode)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    override suspend fun getCardField(fieldName: String?): ApiResponse<CardFieldResponseData?> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            // fieldName must be non-null for the same reason: the !! throws after the session
            // check but before any field request is sent.
            val response = (cardFieldRequest as CardFieldRemote).fetchField(fieldName!!)
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardField(fieldName)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    override suspend fun getCardKeys(keyType: Int, cardId: ByteArray?, regionId: Int?): ApiResponse<CardKeysResponseData?> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            // cardId must be non-null, or the !! throws; regionId may stay null, and keyType is
            // forwarded unchanged.
            val response = (cardKeysRequest as CardKeysRemote).fetchKeys(keyType, cardId!!, regionId)
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardKeys(keyType, cardId, regionId)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Options counterpart of purchaseCard: the same fixed 2 in the first and fifth slots, null in
     * the card-number slot, and the same gate and retry.
     */
    override suspend fun getCardOptions(
        cardId: ByteArray?,
        cardData: ByteArray?,
        regionId: Int?
    ): ApiResponse<CardOptionsResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardOptionsRequest as CardOptionsRemote).fetchOptions(
                2,
                null,
                cardId,
                cardData,
                2,
                regionId
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardOptions(cardId, cardData, regionId)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Options counterpart of purchaseCardWithKeys: 1 in the first slot and the caller's keyVersion
     * in the fifth.
     */
    override suspend fun getCardOptionsWithLimit(
        cardId: ByteArray?,
        cardData: ByteArray?,
        keyVersion: Int?,
        regionId: Int?
    ): ApiResponse<CardOptionsResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardOptionsRequest as CardOptionsRemote).fetchOptions(
                1,
                null,
                cardId,
                cardData,
                keyVersion,
                regionId
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardOptionsWithLimit(cardId, cardData, keyVersion, regionId)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Options counterpart of purchaseCardByNumber: a caller-chosen requestType with cardNumber,
     * while both byte slots are null.
     */
    override suspend fun getCardOptionsPage(requestType: Int, keyVersion: Int?, cardNumber: String?, regionId: Int?): ApiResponse<CardOptionsResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardOptionsRequest as CardOptionsRemote).fetchOptions(
                requestType,
                cardNumber,
                null,
                null,
                keyVersion,
                regionId
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardOptionsPage(requestType, keyVersion, cardNumber, regionId)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Profile lookup by integer id. Its result type is a non-null CardProfile, and its source is
     * cast to CardProfileRepository rather than to a Remote type.
     */
    override suspend fun getCardProfile(profileId: Int): ApiResponse<CardProfile> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardProfileRequest as CardProfileRepository).fetchProfile(profileId)
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardProfile(profileId)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Takes no arguments, so a retry after re-login simply repeats the same list request.
     */
    override suspend fun getCardProfileList(): ApiResponse<List<CardProfile>> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardProfileListRequest as CardProfileListRemote).fetchList()
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardProfileList()
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * State counterpart of purchaseCard: 2 in the first and fifth slots, and no card number.
     */
    override suspend fun getCardState(
        cardId: ByteArray?,
        cardData: ByteArray?,
        regionId: Int?
    ): ApiResponse<CardStateResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardStateRequest as CardStateRepository).fetchState(
                2,
                null,
                cardId,
                cardData,
                2,
                regionId
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardState(cardId, cardData, regionId)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * State counterpart of purchaseCardWithKeys: 1 first, and the caller's keyVersion fifth.
     */
    override suspend fun getCardStateWithLimit(
        cardId: ByteArray?,
        cardData: ByteArray?,
        keyVersion: Int?,
        regionId: Int?
    ): ApiResponse<CardStateResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardStateRequest as CardStateRepository).fetchState(
                1,
                null,
                cardId,
                cardData,
                keyVersion,
                regionId
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardStateWithLimit(cardId, cardData, keyVersion, regionId)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * State counterpart of purchaseCardByNumber: requestType and cardNumber are used, and the byte
     * slots are null.
     */
    override suspend fun getCardStateByPage(requestType: Int, keyVersion: Int?, cardNumber: String?, regionId: Int?): ApiResponse<CardStateResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardStateRequest as CardStateRepository).fetchState(
                requestType,
                cardNumber,
                null,
                null,
                keyVersion,
                regionId
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardStateByPage(requestType, keyVersion, cardNumber, regionId)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Both cardId and cardData must be non-null, since each !! throws otherwise. balance,
     * tripCount and syncType are sent as given, and keyVersion and regionId may be null.
     */
    override suspend fun syncCard(
        cardId: ByteArray?,
        cardData: ByteArray?,
        balance: Int,
        tripCount: Int,
        syncType: Int,
        keyVersion: Int?,
        regionId: Int?
    ): ApiResponse<CardSyncResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardSyncRequest as CardSyncRepository).syncCards(
                cardId!!,
                cardData!!,
                balance,
                tripCount,
                syncType,
                keyVersion,
                regionId
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> syncCard(
                        cardId,
                        cardData,
                        balance,
                        tripCount,
                        syncType,
                        keyVersion,
                        regionId
                    )

                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Argument-free like getCardProfileList, but it uses the CardListRemote source and returns a
     * nullable CardListResponseData.
     */
    override suspend fun listCards(): ApiResponse<CardListResponseData?> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            val response = (cardListRequest as CardListRemote).fetchList()
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> listCards()
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    override suspend fun getCardStatus(cardNumber: String?, cardCode: String?): ApiResponse<CardStatusResponseData> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            // cardNumber!! throws on null before the status request is sent; cardCode is optional
            // and forwarded as is.
            val response = (cardStatusRequest as CardStatusRepository).fetchStatus(
                cardNumber!!,
                cardCode
            )
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    0 -> getCardStatus(cardNumber, cardCode)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }

    /**
     * Issues a new card in three steps: it builds an issue key, loads the issue promo campaign,
     * then sends the request with an optional payment item. All of this sits inside the session
     * gate, so nothing is built, loaded or sent when the session check fails.
     */
    override suspend fun issueCard(
        cardName: String?,
        paymentAmount: Int?,
        paymentType: Int?,
        keySuffix: String?,
        cardType: Int?
    ): ApiResponse<CardIssueResponseData?> {
        val sessionResponse = (sessionHelper as LoginGatedSessionHelper).checkSession(true)
        return if (sessionResponse.status != 0) {
            ApiResponse.result(sessionResponse.status)
        } else {
            // The middle fragment of the key depends on the region code
            val rawKey = AppUtils.toHexString(AppState.deviceId) + (when (AppState.regionCode) {
                // Regions 12, 33 and 52 share one fragment, and every region code not listed falls
                // through to the else fragment. The chosen fragment sits between the device-id hex
                // and the Base64Util.encode text, and the hex of BuildConfig.BYTE_CODES follows
                // it.
                12, 33, 52 -> "F002830001000000FFFFFF0002"
                13 -> "F002830001000000131313000F"
                18 -> "F0028300010000001815140007"
                21 -> "F002830001000000213839000A"
                26 -> "F0028300010000002617770011"
                40 -> "F0028300010000004010400004"
                43 -> "F0028300010000004335160009"
                55 -> "F0028300010000005564100008"
                58 -> "F0028300010000005811330010"
                62 -> "F0028300010000006215250005"
                63 -> "F002830001000000633561000C"
                66 -> "F0028300010000006613220003"
                72 -> "F002830001000000723315000E"
                else -> "028301000000000000630D7A01"
            }) + Base64Util.encode("UM_VIRTUAL_CARD") + AppUtils.toHexString(ArrayUtils.toByteArray(BuildConfig.BYTE_CODES))


            // The concatenated string is turned into bytes with Base64Util.fromHex and hashed with
            // SHA-256 through ErrorLogger.hashToHex, giving a hex digest. keySuffix is appended
            // only when it is neither null nor empty. For example, a null or empty keySuffix
            // yields the bare digest, while "ab" yields the digest followed by "ab".
            val issueKey = ErrorLogger.hashToHex("SHA-256", Base64Util.fromHex(rawKey), "SC", "digest(...)") + (if (!keySuffix.isNullOrEmpty()) keySuffix else "")

            // cardName and cardType are forwarded as given and may be null.
            val issueRequest = CardIssueCardRequestParam(issueKey, cardName, cardType)
            // The promo campaign load runs before the issue request. It runs again on every retry,
            // because the retry re-enters the whole method.
            PromoCampaignHelper.loadPromoCampaign(PromoCampaignHelper.issueAction)

            val response = (cardIssueRequest as CardIssueRemote).issueCard(
                issueRequest,
                if (paymentAmount != null && paymentType != null) {
                    CardIssuePaymentItem(paymentType, paymentAmount, null, null)
                } else {
                    null
                }
            )
            // Same retry test as every other method: refreshRegionId() runs after the issue
            // response and allows a re-login only on status 6.
            if (!AppState.refreshRegionId() || response.status != 6) {
                response
            } else {
                val loginResponse = (sessionHelper as LoginGatedSessionHelper).loginHelper.login()
                when (loginResponse.status) {
                    // A retry recomputes the whole key from the current AppState.deviceId and
                    // regionCode instead of reusing the key sent before, and it reloads the promo
                    // campaign.
                    0 -> issueCard(cardName, paymentAmount, paymentType, keySuffix, cardType)
                    else -> ApiResponse.result(loginResponse.status)
                }
            }
        }
    }
}
