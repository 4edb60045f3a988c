package androidx.work.impl

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

/** WorkManager's WorkerWrapper under its short names: [M] is the future of the worker's result. */
class y_2(wrapper: WorkerWrapper) {
    @JvmField val M: SettableFuture<ListenableWorker.Result> = wrapper.mWorkerResultFuture
}
