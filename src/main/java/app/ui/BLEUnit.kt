/*
 * Holds a uuid and rssi reading; equality and hashing use both fields, so one uuid with another
 * rssi counts as distinct.
 */
package app.ui

data class BLEUnit(
    val uuid: String,
    val rssi: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BLEUnit) return false
        if (uuid != other.uuid) return false
        return rssi == other.rssi
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + rssi
        return result
    }
}
