package a

import androidx.room.RoomDatabase
import androidx.room.withTransaction
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * The coroutine builders the app calls through one name: launch, withContext, async, runBlocking,
 * Room's withTransaction and the job state checks. Each hands on to kotlinx.coroutines or Room.
 */
@Suppress("UNCHECKED_CAST")
object CoroutineLauncher {
    /** launch$default: bit 1 of mask means no context was given, bit 2 no start mode. */
    @JvmStatic
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext? = null,
        start: CoroutineStart? = null,
        block: Function2<CoroutineScope, Continuation<Unit>, Any?>,
        mask: Int = 3,
    ): Job = b_2.v(scope, context, start, block, mask)

    /** The same launch under its short name. */
    @JvmStatic
    fun v(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: Function2<CoroutineScope, Continuation<Unit>, Any?>,
        mask: Int,
    ): Job = b_2.v(scope, context, start, block, mask)

    /** withContext with a hand-written suspend lambda. */
    @JvmStatic
    suspend fun <T> withContext(context: CoroutineContext, block: Function2<CoroutineScope, Continuation<T>, Any?>): T =
        b_2.H(context, block)

    /** withContext with a Kotlin suspend lambda. */
    @JvmStatic
    @JvmName("withContextLambda")
    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)

    @JvmStatic
    suspend fun <T> runOn(context: CoroutineContext, block: Function2<CoroutineScope, Continuation<T>, Any?>): T =
        b_2.H(context, block)

    @JvmStatic
    suspend fun <T> runInContext(scope: CoroutineContext, op: Function2<CoroutineScope, Continuation<T>, Any?>): T =
        b_2.H(scope, op)

    /** Whether the job of the context is still active (true without a job). */
    @JvmStatic
    fun isActive(context: CoroutineContext): Boolean = b_2.s(context)

    /** Whether the job of the context was cancelled. */
    @JvmStatic
    fun isCancelled(context: CoroutineContext): Boolean = context[Job]?.isCancelled == true

    /** async with the default context and start. */
    @JvmStatic
    fun <T> launchAsync(scope: CoroutineScope, block: Function2<CoroutineScope, Continuation<T>, Any?>): Deferred<T> =
        scope.async(block = block as suspend CoroutineScope.() -> T)

    /** runBlocking on the calling thread with an empty context. */
    @JvmStatic
    fun <T> launchBlocking(block: Function2<CoroutineScope, Continuation<T>, Any?>): T =
        runBlocking(EmptyCoroutineContext, block as suspend CoroutineScope.() -> T)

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
}
