package androidx.lifecycle

/** LifecycleRegistry under its short name. */
typealias E_2 = LifecycleRegistry
