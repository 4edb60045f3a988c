/*
 * Holds a non-null list of ServiceItem, whereas ServicesListResponse allows its list to be null.
 */
package ru.cyvezo.transport.api.models.service

data class ServicesListResponseData(
    val servicesList: List<ServiceItem>
)
