package tasks

/** A suspended caller waiting to be resumed with Unit (kotlinx's cancellable continuation). */
typealias ResumableTask = kotlinx.coroutines.CancellableContinuation<Unit>
