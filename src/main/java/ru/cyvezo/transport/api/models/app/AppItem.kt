/*
 * Holds one app entry: integer id and platform, plus vendor, model, version and access strings.
 */
package ru.cyvezo.transport.api.models.app

data class AppItem(
    val id: Int,
    val vendor: String,
    val model: String,
    val platform: Int,
    val version: String,
    val access: String
)
