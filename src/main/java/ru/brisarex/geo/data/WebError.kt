/*
 * Closed set of MapError subtypes for web loading failures, so a when over WebError needs no else
 * branch; each subclass only stores the values describing its failure.
 */
package ru.brisarex.geo.data

import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

sealed class WebError : MapError() {
    class TooManyRedirects(val cancelMsg: Message?, val continueMsg: Message?) : WebError()
    /**
     * Every field defaults to null, so callers may supply any subset of code, description and URL.
     */
    class WebResourceLoadingError(
        val errorCode: Int? = null,
        val description: String? = null,
        val failingUrl: String? = null
    ) : WebError()
    class SslError(
        val handler: SslErrorHandler?,
        val error: android.net.http.SslError?
    ) : WebError()
    class HttpError(
        val request: WebResourceRequest?,
        val errorResponse: WebResourceResponse?
    ) : WebError()
    class CommonWebError(
        val exception: Exception
    ) : WebError()
}
