package ru.cyvezo.transport.virtualcard

/**
 * Records may be null. List equality compares the arrays by reference.
 */
data class LinearRecordFile(val records: List<ByteArray?>)
