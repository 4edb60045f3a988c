package app.ui

import kotlinx.coroutines.CoroutineScope

/** A unit of suspending work run inside a coroutine scope (loaders, camera moves, sign-up steps). */
interface SuspendableAction {
    suspend fun run(params: CoroutineScope)
}
