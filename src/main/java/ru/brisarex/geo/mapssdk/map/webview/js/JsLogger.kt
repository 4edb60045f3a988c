/*
 * postMessage is exposed to page JavaScript by @JavascriptInterface, and each message it receives
 * goes unchanged to Logger.log.
 */
package ru.brisarex.geo.mapssdk.map.webview.js

import android.webkit.JavascriptInterface

import ru.brisarex.geo.mapssdk.logger.Logger

class JsLogger(
    private val logger: Logger
) {
    @JavascriptInterface
    fun postMessage(msg: String){
        logger.log(msg)
    }
}
