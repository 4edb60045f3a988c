package androidx.lifecycle

/** Lifecycle.Event under its short name. */
typealias t_2 = Lifecycle.Event
