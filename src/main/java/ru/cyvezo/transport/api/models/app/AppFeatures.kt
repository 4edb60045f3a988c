/*
 * Holds the app's feature settings as one immutable value read from JSON with Gson. It has no
 * behaviour of its own. Snake_case keys map onto camelCase properties through @SerializedName, and
 * properties without the annotation use their own name as the JSON key. Every property is
 * nullable, so callers must handle null for each setting. Several settings are lists of ints or
 * strings, and card sectors are parsed as a nested list of CardSectorItem objects.
 */
package ru.cyvezo.transport.api.models.app

import com.google.gson.annotations.SerializedName
import ru.cyvezo.transport.api.models.card.CardSectorItem

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * Gson can call before it fills the fields. A key missing from the JSON therefore keeps its null
 * default. As a data class, it gets equals, hashCode, copy and toString over all these properties.
 */
data class AppFeatures(
    val main: Int? = null,
    val profile: Int? = null,

    @SerializedName("card_mode")
    val cardMode: List<Int>? = null,

    @SerializedName("card_number")
    val cardNumber: List<Int>? = null,

    @SerializedName("card_mask")
    val cardMask: List<String>? = null,

    @SerializedName("card_type")
    val cardType: List<Int>? = null,

    @SerializedName("card_sector")
    val cardSector: List<CardSectorItem>? = null,

    @SerializedName("card_purchase")
    val cardPurchase: List<Int>? = null,

    @SerializedName("card_convert")
    val cardConvert: Int? = null,

    @SerializedName("card_sync")
    val cardSync: Int? = null,

    val trips: Int? = null,

    @SerializedName("trips_limit")
    val tripsLimit: Int? = null,

    @SerializedName("favorite_list")
    val favoriteList: Int? = null,

    @SerializedName("favorite_limit")
    val favoriteLimit: Int? = null,

    @SerializedName("ticket_mode")
    val ticketMode: List<Int>? = null,

    @SerializedName("ticket_url")
    val ticketUrl: String? = null,

    @SerializedName("ticket_url_mask")
    val ticketUrlMask: List<String>? = null,

    @SerializedName("ticket_ble_type")
    val ticketBleType: List<Int>? = null,

    @SerializedName("ticket_ble_uuid")
    val ticketBleUuid: List<String>? = null,

    @SerializedName("ticket_time")
    val ticketTime: Int? = null,

    val maps: Int? = null,
    val news: Int? = null,
    val faq: Int? = null,
    val banners: Int? = null,
    val feedback: Int? = null,
    val services: Int? = null,
    
    @SerializedName("card_issue_period")
    val cardIssuePeriod: Int? = null,

    @SerializedName("card_issue_purchase")
    val cardIssuePurchase: List<Int>? = null,

    @SerializedName("card_issue_price")
    val cardIssuePrice: List<Int>? = null,

    @SerializedName("card_issue_restore")
    val cardIssueRestore: Int? = null,

    // Commission charged for restoring a virtual card, in kopecks.
    @SerializedName("card_restore_commission")
    val cardRestoreCommission: Int? = null,

    // The company answers card balance requests.
    @SerializedName("card_balance")
    val cardBalance: Int? = null,

    // Ways to pay for a favorite card: 0 scan, 1 online, 2 wallet.
    @SerializedName("pay_mode")
    val payMode: List<Int>? = null,

    // Methods to pay for a card issue: 0 bank card, 1 SBP.
    @SerializedName("paymethod")
    val paymethod: List<Int>? = null,

    // Top-ups are written to the card at a terminal.
    @SerializedName("terminal_write")
    val terminalWrite: Int? = null
)
