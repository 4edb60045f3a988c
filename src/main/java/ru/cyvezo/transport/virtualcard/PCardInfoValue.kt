/*
 * Pairs a gid string with a value string.
 */
package ru.cyvezo.transport.virtualcard

data class PCardInfoValue(
    val gid: String,
    val value: String
)
