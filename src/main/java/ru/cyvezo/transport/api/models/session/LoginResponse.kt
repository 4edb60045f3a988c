package ru.cyvezo.transport.api.models.session

/**
 * Login reply: the server public key (Base64), the session token, the feature set encrypted with
 * the shared secret (Base64) and the push topic. All but status are absent on failure.
 */
data class LoginResponse(
    val status: Int,
    val key: String? = null,
    val token: String? = null,
    val features: String? = null,
    val notification: String? = null
)
