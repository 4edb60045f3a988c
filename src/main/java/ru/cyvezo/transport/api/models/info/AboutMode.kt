package ru.cyvezo.transport.api.models.info

/**
 * Values of the {mode} path segment of the about route: the last update time only, or the text.
 */
object AboutMode {
    const val MODE_UPDATED = "updated"
    const val MODE_TEXT = "text"
}
