package androidx.work.impl

/** The token of one run of a work under its short name. */
typealias n_2 = StartStopToken
