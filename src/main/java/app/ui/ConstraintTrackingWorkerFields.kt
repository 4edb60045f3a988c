package app.ui

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.compat.LibraryCalls

// ConstraintTrackingWorker's private state under its short names, read from the library object.

/** The lock that guards the constraint flag and the result. */
internal val ConstraintTrackingWorker.o: Any
    get() = LibraryCalls.get(this, "lock")!!

/** True once the constraints of the delegated work are no longer met. */
internal val ConstraintTrackingWorker.p: Boolean
    get() = LibraryCalls.get(this, "areConstraintsUnmet") as Boolean

/** The worker's result future. */
@Suppress("UNCHECKED_CAST")
internal val ConstraintTrackingWorker.t: SettableFuture<Any?>
    get() = LibraryCalls.get(this, "future") as SettableFuture<Any?>
