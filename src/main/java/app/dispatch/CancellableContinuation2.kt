package app.dispatch

typealias CancellableContinuation2<T> = kotlinx.coroutines.CancellableContinuation<T>
