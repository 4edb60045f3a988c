/*
 * Pairs an integer status with one optional string in list, null by default.
 */
package ru.cyvezo.transport.api.models.paymethod

data class PaymethodsListResponse(
    val status: Int,
    val list: String? = null
)
