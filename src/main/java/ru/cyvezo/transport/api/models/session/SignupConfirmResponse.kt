package ru.cyvezo.transport.api.models.session

/**
 * The user id is set only when status is 0.
 */
data class SignupConfirmResponse(
    val status: Int,
    val id: Int? = null
)
