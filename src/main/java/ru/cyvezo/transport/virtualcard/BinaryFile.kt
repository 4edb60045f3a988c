/*
 * Wraps a raw byte array; equals compares the array by reference.
 */
package ru.cyvezo.transport.virtualcard

data class BinaryFile(val data: ByteArray)
