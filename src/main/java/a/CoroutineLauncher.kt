package a

import androidx.room.RoomDatabase
import androidx.room.withTransaction
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Launch helpers over kotlinx.coroutines. The blocks are suspend lambdas or the app's hand-written
 * coroutine classes (Function2 of scope and continuation); a null context or start means the
 * default one, and the trailing mask of the compiled default-argument form is ignored.
 */
@Suppress("UNCHECKED_CAST")
object CoroutineLauncher {

    private fun <T> asBlock(block: Function2<*, *, *>): suspend CoroutineScope.() -> T =
        block as suspend CoroutineScope.() -> T

    @JvmStatic
    fun launch(
        scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?,
        block: suspend CoroutineScope.() -> Unit, mask: Int = 0
    ): Job = scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)

    /** Launches [block] in [scope] with the default context and start. */
    @JvmStatic @JvmName("launchDefault")
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = launch(scope, null, null, block)

    @JvmStatic @JvmName("launchFunction")
    fun launch(
        scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?,
        block: Function2<*, *, *>, mask: Int = 0
    ): Job = launch(scope, context, start, asBlock<Unit>(block), mask)

    @JvmStatic
    fun v(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?,
          block: suspend CoroutineScope.() -> Unit, mask: Int = 0): Job = launch(scope, context, start, block, mask)

    @JvmStatic @JvmName("vFunction")
    fun v(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?,
          block: Function2<*, *, *>, mask: Int = 0): Job = launch(scope, context, start, block, mask)

    /** The job of [context] is still active; a context without a job counts as active. */
    @JvmStatic
    fun isActive(context: CoroutineContext): Boolean = context[Job]?.isActive ?: true

    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)

    @JvmName("withContextFunction")
    suspend fun <T> withContext(context: CoroutineContext, block: Function2<*, *, *>): T =
        kotlinx.coroutines.withContext(context, asBlock<T>(block))

    suspend fun <T> runOn(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = withContext(context, block)

    @JvmName("runOnFunction")
    suspend fun <T> runOn(context: CoroutineContext, block: Function2<*, *, *>): T = withContext(context, block)

    suspend fun <T> runInContext(scope: CoroutineContext, op: suspend CoroutineScope.() -> T): T = withContext(scope, op)

    @JvmName("runInContextFunction")
    suspend fun <T> runInContext(scope: CoroutineContext, op: Function2<*, *, *>): T = withContext(scope, op)

    /** Runs [block] to its end on the calling thread. */
    @JvmStatic
    fun <T> launchBlocking(block: suspend CoroutineScope.() -> T): T = runBlocking(block = block)

    @JvmStatic @JvmName("launchBlockingFunction")
    fun <T> launchBlocking(block: Function2<*, *, *>): T = runBlocking(block = asBlock<T>(block))

    @JvmStatic
    fun isCancelled(context: CoroutineContext): Boolean = !isActive(context)

    /** Starts [block] in [scope] and hands back its result to await. */
    @JvmStatic
    fun <T> launchAsync(scope: CoroutineScope, block: suspend CoroutineScope.() -> T): Deferred<T> = scope.async(block = block)

    @JvmStatic @JvmName("launchAsyncFunction")
    fun <T> launchAsync(scope: CoroutineScope, block: Function2<*, *, *>): Deferred<T> = scope.async(block = asBlock<T>(block))

    /** Room's withTransaction around a DAO body. */
    @JvmStatic
    suspend fun <R> runInTransaction(db: RoomDatabase, block: Function1<Continuation<R>, Any?>): R =
        db.withTransaction(block as suspend () -> R)

    @JvmStatic
    suspend fun <R> withTransaction(db: RoomDatabase, block: Function1<Continuation<R>, Any?>): R =
        db.withTransaction(block as suspend () -> R)

    /** Kotlin's listOf(element): a read-only list of one entry (null included). */
    @JvmStatic
    fun <T> listOf(element: T): List<T> = java.util.Collections.singletonList(element)

    /** The same one-entry list under the name MainListAdapter uses for its map banner entry. */
    @JvmStatic
    fun <T> emptyList(element: T): List<T> = listOf(element)

    /** Kotlin's optimizeReadOnlyList (the tail of toList): empty, single-entry, or the list itself. */
    @JvmStatic
    fun <T> listFrom(list: List<T>): List<T> = when (list.size) {
        0 -> kotlin.collections.emptyList()
        1 -> listOf(list[0])
        else -> list
    }

    /** Kotlin's mutableListOf(elements): a new ArrayList of the given entries. */
    @JvmStatic
    fun <T> createPlaceholders(vararg elements: T): MutableList<T> = mutableListOf(*elements)

    /** mutableListOf under the name the pay method list uses. */
    @JvmStatic
    fun <T> listForGroup(vararg elements: T): MutableList<T> = mutableListOf(*elements)
}
