package A1

/** Short name of the coroutine job. */
typealias n0_2 = kotlinx.coroutines.Job
