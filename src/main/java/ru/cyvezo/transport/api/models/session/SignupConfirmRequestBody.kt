package ru.cyvezo.transport.api.models.session

import com.google.gson.annotations.SerializedName

/**
 * Request body for the sign-up confirmation: the e-mailed code and the device public key.
 */
data class SignupConfirmRequestBody(
    val email: String,
    val code: String,
    val key: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("app_version") val appVersion: String,
    val platform: Int,
    val build: Int,
    val signature: String,
    val store: Int,
)
