package androidx.work.impl.utils

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

/**
 * WorkManager's WorkForegroundRunnable under its short names: [c] is its own future and [g] the
 * worker whose foreground info it asks for.
 */
class t_2(runnable: WorkForegroundRunnable) {
    @JvmField val c: SettableFuture<Void> = runnable.mFuture
    @JvmField val g: ListenableWorker = runnable.mWorker
}
