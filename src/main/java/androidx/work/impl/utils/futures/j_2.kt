package androidx.work.impl.utils.futures

/** WorkManager's settable future under its short name. */
typealias j_2<V> = SettableFuture<V>
