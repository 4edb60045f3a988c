package ru.cyvezo.transport.api.models.session

/**
 * Request body for sign up.
 */
data class SignupRequestBody(
    val email: String,
    val language: String,
    val signature: String,
)
