package A1

/** Short name of the coroutine scope. */
typealias D_2 = kotlinx.coroutines.CoroutineScope
