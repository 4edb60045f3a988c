package ru.brisarex.geo.mapssdk.map.webview.js

import android.os.Handler
import android.webkit.JavascriptInterface

import com.squareup.moshi.JsonAdapter

import ru.brisarex.geo.mapssdk.eventbus.BaseEventBus
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.MapViewEventConverter
import ru.brisarex.geo.mapssdk.map.event.None
import ru.brisarex.geo.mapssdk.map.webview.JsonEvent

/**
 * Шина для получения событий ("DOM events") с WebView.
 *
 * - [JavascriptInterface] нужен для того, чтобы к методу можно было обратиться из JS, которая живет в WebView.
 * - Когда событие получаем, то сразу конвертируем [JsonEvent] в нативное [MapViewEvent],
 *  а затем устанавливаем нативное событие.
 * - Подписавшийся на шину компонент в ответ получает нативное событие [MapViewEvent]
 */
internal class WebViewEventBus(
    private val jsonConverter: MapViewEventConverter<JsonEvent>,
    private val adapter: JsonAdapter<JsonEvent>,
    callbackHandler: Handler,
) : BaseEventBus<MapViewEvent>(
    callbackHandler, None()
) {

    /**
     * Метод, который получает события от WebView
     */
    @JavascriptInterface
    fun postMessage(msg: String) {
        // WebView calls this on its JavaBridge thread, not the main thread. Malformed JSON makes
        // fromJson throw, so no event is set.
        val event = jsonConverter.convert(
            event = adapter.fromJson(msg)
        )
        newEvent = event
    }
}
