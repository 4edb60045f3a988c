/*
 * Describes an entry with a required name, an integer icon and a nullable url.
 */
package ru.cyvezo.transport.api.models.service

data class ServiceItem(
    val name: String,
    val icon: Int,
    val url: String?
)
