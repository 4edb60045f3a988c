package ru.brisarex.geo.mapssdk.eventbus

/** Delivers events of one type to its subscribers. */
interface EventBus<T> {
    fun subscribe(onEvent: (T) -> Unit)
    fun unsubscribe(onEvent: (T) -> Unit)
}
