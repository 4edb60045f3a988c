package app.work

import androidx.work.ListenableWorker

/** The worker result that asks WorkManager to run the work again later. */
fun RetryResult(): ListenableWorker.Result = ListenableWorker.Result.retry()
