package ru.cyvezo.transport.virtualcard

/**
 * One 16-byte block per record. List equality compares the arrays by reference.
 */
data class LinearRecordFile(val records: List<ByteArray>)
