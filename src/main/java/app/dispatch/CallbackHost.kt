package app.dispatch

import entry.FragmentComponentEntryPoint

/** Takes callbacks handed to it by [UiTaskRunnable] kinds 0 and 1 on the thread it was posted to. */
interface CallbackHost {
    fun deliver(callback: PendingCallback)

    fun deliver(entryPoint: FragmentComponentEntryPoint)
}
