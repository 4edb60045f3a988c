/*
 * One labelled field with optional name and value; PCardInfoHelper merges and filters fields by
 * label.
 */
package ru.cyvezo.transport.virtualcard

data class PCardInfoField(
    val label: String,
    val name: String? = null,
    val value: String? = null
)
