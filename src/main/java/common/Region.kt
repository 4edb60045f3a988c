package common

import app.analytics2.AppState
import app.analytics2.SecureSettings

/**
 * The selected region as the virtual card code keys its storage: code() is the region group (first
 * part of the card group name), id the region code (second part, and the region of cached card
 * profiles).
 */
object Region {
    fun code(): Int = SecureSettings.getRegionGroup()

    val id: Int get() = AppState.lastId
}
