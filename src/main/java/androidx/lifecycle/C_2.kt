package androidx.lifecycle

/** LifecycleOwner under its short name. */
typealias C_2 = LifecycleOwner
