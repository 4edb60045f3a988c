/*
 * Wraps raw bytes; the generated equals compares the array by reference, not by content.
 */
package ru.cyvezo.transport.virtualcard

data class ValueRecordFile(
    val data: ByteArray
)
