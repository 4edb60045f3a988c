package A1

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Short name of Dispatchers; c is the IO dispatcher. */
object Q_2 {
    @JvmField
    val c: CoroutineDispatcher = Dispatchers.IO
}
