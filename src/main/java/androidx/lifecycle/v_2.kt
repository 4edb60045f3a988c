package androidx.lifecycle

/** Lifecycle under its short name. */
typealias v_2 = Lifecycle
