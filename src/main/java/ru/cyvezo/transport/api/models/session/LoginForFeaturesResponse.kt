package ru.cyvezo.transport.api.models.session

import ru.cyvezo.transport.api.models.app.AppFeatures

/**
 * Login reply for a device without a session: the features come in plain form.
 */
data class LoginForFeaturesResponse(
    val status: Int,
    val features: AppFeatures? = null
)
