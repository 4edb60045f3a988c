package debug.util

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReferenceArray

/** Slot storage of a weak-keyed map: weak key references and their values, by slot index. */
internal class CardViewHolder(val size: Int) {
    val keys = AtomicReferenceArray<WeakReference<Any>?>(size)
    val values = AtomicReferenceArray<Any?>(size)
}

/** A value slot being moved to a new storage; [value] is the value it holds. */
internal class Initializer(@JvmField val value: Any?)
