/*
 * Holds a list of card info fields plus optional expiry-date and extra strings.
 */
package ru.cyvezo.transport.virtualcard

data class PCardInfoDetail(
    val fields: List<PCardInfoField>,
    val expdate: String? = null,
    val extra: String? = null
)
