/*
 * Uppercase hex digit table, indexed by a nibble value from 0 to 15.
 */
package app.analytics2

object HexDigits {
    val hexDigits = "0123456789ABCDEF".toCharArray()
}
