/*
 * Holds an optional perso block and a list of fields, empty by default.
 */
package ru.cyvezo.transport.virtualcard

data class PCardInfoData(
    val perso: PCardInfoPerso? = null,
    val fields: List<PCardInfoField> = emptyList()
)
