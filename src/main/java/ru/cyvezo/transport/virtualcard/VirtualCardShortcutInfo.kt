/*
 * Stored card entry; vid becomes shortcut id, number its label.
 */
package ru.cyvezo.transport.virtualcard

data class VirtualCardShortcutInfo(
    val vid: String,
    val number: String,
    val color: Int,
    val name: String = "",
    val cardColor: String? = null
)
