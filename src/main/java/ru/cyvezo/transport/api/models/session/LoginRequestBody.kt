package ru.cyvezo.transport.api.models.session

import com.google.gson.annotations.SerializedName

/**
 * Request body for login. The same body serves the feature request.
 */
data class LoginRequestBody(
    val id: Int,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("app_version") val appVersion: String,
    val platform: Int,
    @SerializedName("device_name") val deviceName: String,
    val nfc: Int,
    @SerializedName("push_token") val pushToken: String?,
    val locale: String,
    @SerializedName("time_zone") val timeZone: String,
    val city: Int,
    val migration: LoginMigration?,
    val store: Int,
)
