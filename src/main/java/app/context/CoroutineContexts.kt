package app.context

// Short names of the Kotlin coroutine-context types.
typealias CoroutineContext = kotlin.coroutines.CoroutineContext
typealias ContextElement = kotlin.coroutines.CoroutineContext.Element
typealias ContextKey = kotlin.coroutines.CoroutineContext.Key<*>
typealias ContinuationInterceptor = kotlin.coroutines.ContinuationInterceptor
typealias AbstractContextElement = kotlin.coroutines.AbstractCoroutineContextElement
typealias EmptyContext = kotlin.coroutines.EmptyCoroutineContext
