/*
 * Base for event buses that deliver each assignment to newEvent to all subscribers on the callback
 * Handler's thread. Subscribe and unsubscribe only queue changes in concurrent sets. Each posted
 * delivery first applies queued removals, then queued additions, then calls the subscribers, so
 * changes take effect at the next delivery. Posted deliveries are tracked so they can be cancelled
 * once no subscribers remain.
 */
package ru.brisarex.geo.mapssdk.eventbus

import android.annotation.SuppressLint
import android.os.Handler
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.Delegates

internal abstract class BaseEventBus<T>(
    internal val callbackHandler: Handler,
    initValue: T
) : EventBus<T> {

    internal val subscribers: MutableSet<(T) -> Unit> = mutableSetOf()
    private val subscribersToRemove: MutableSet<(T) -> Unit> = Collections.newSetFromMap(ConcurrentHashMap())
    private val subscribersToAdd: MutableSet<(T) -> Unit> = Collections.newSetFromMap(ConcurrentHashMap())

    //отправленные в callbackHandler, но ещё не выполненные раннаблы
    internal val runnableList = Collections.synchronizedList(mutableListOf<Runnable>())

    /**
     * Fires on every assignment, even of an equal value; the initial value is never delivered, and
     * each delivery carries the value captured at assignment.
     */
    var newEvent: T by Delegates.observable(initValue) { _, _, newValue ->
        val runnable = object: Runnable {
            @SuppressLint("NewApi")
            override fun run() {
                removeOldSubscribers()
                addNewSubscribers()
                subscribers.forEach {
                    it.invoke(newValue)
                }
                // Removes itself once done, so only deliveries still waiting stay listed.
                runnableList.remove(this)
            }
        }
        runnableList.add(runnable)
        callbackHandler.post(runnable)
    }

    internal fun addNewSubscribers() {
        if (subscribersToAdd.isNotEmpty()) {
            subscribers.addAll(subscribersToAdd)
            subscribersToAdd.clear()
        }
    }

    @SuppressLint("NewApi")
    internal fun removeOldSubscribers() {
        if (subscribersToRemove.isNotEmpty()) {
            subscribers.removeAll(subscribersToRemove)
            subscribersToRemove.clear()
            //если подписчиков не осталось, снимаем и очищаем раннаблы
            if (!hasSubscribers()) {
                // Iterating a synchronized list needs the list's own lock; this drops deliveries
                // already posted but not yet run.
                synchronized(runnableList) {
                    runnableList.forEach(callbackHandler::removeCallbacks)
                    runnableList.clear()
                }
            }
        }
    }


    fun hasSubscribers() = subscribers.isNotEmpty() || subscribersToAdd.isNotEmpty()

    override fun subscribe(onEvent: (T) -> Unit) {
        subscribersToAdd.add(onEvent)
    }

    override fun unsubscribe(onEvent: (T) -> Unit) {
        subscribersToRemove.add(onEvent)
    }
}
