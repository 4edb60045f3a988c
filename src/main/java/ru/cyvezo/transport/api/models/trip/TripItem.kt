/*
 * Trip record: transport, terminal and tariff default to null when omitted, and every other field
 * is required.
 */
package ru.cyvezo.transport.api.models.trip

data class TripItem(
    val transport: Int? = null,
    val route: String,
    val operator: String,
    val division: String,
    val terminal: String? = null,
    val tariff: String? = null,
    val unit: Int,
    val amount: Int,
    val balance: Int,
    val time: String,
)
