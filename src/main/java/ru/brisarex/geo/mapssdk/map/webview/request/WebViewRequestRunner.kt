/*
 * Serves WebView resource loads through OkHttp. The request is rebuilt with the WebView's headers
 * plus the provider's headers, and the call starts asynchronously at once. The returned response
 * gives a stream that blocks on its first read until the body has been downloaded. The OkHttp
 * callback thread and the reading thread share a latch and a byte buffer. Failures go to the error
 * dispatcher, and the reader then sees an empty or partial stream.
 */
package ru.brisarex.geo.mapssdk.map.webview.request

import android.annotation.SuppressLint
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import ru.brisarex.geo.data.WebError
import ru.brisarex.geo.mapssdk.error.ErrorDispatcher
import ru.brisarex.geo.mapssdk.map.webview.header.AdditionalHeadersProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Run requests from webVew, merge set of headers from request and additiional headers and work with them.
 */
class WebViewRequestRunner(
    private val okhttpClient: OkHttpClient,
    private val headersProvider: AdditionalHeadersProvider,
    private val errorDispatcher: ErrorDispatcher
) {

    @SuppressLint("NewApi")
    fun executeRequest(request: WebResourceRequest): WebResourceResponse {
        val builder = Request.Builder()
        builder.url(request.url.toString())
        for (entry in request.requestHeaders.entries) {
            builder.addHeader(entry.key, entry.value)
        }
        // Provider headers are added rather than set, so a name present in both maps is sent
        // twice.
        for (entry in headersProvider.headers.entries) {
            builder.addHeader(entry.key, entry.value)
        }
        // Building the response enqueues the call immediately, before the WebView reads any data.
        return CustomWebResourceResponse(builder.build())
    }

    /**
     * Response whose data is read once the asynchronous download finishes or the timeout expires.
     */
    inner class CustomWebResourceResponse(okhttpRequest: Request) :
        WebResourceResponse(null, null, null) {

        /**
         * Released by onResponse once copying ends with or without success, or by onFailure.
         */
        private val responseCountdownLatch = CountDownLatch(1)
        /**
         * The OkHttp callback thread fills this buffer. It is read only after the latch is
         * released or the wait times out.
         */
        private val byteOutputStream = ByteArrayOutputStream()

        /**
         * Each call returns a new stream that takes its own snapshot of the buffer on its first
         * read.
         */
        override fun getData(): InputStream? {
            return CustomInputStream()
        }

        init {
            okhttpClient.newCall(okhttpRequest).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    errorDispatcher.reportError(WebError.CommonWebError(e))
                    responseCountdownLatch.countDown()
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.body?.let { body ->
                            body.source().inputStream().copyTo(byteOutputStream)
                        }
                    } catch (e: Exception) {
                        errorDispatcher.reportError(WebError.CommonWebError(e))
                    } finally {
                        // The latch is released even when copying fails, so the reader gets
                        // whatever bytes were copied.
                        responseCountdownLatch.countDown()
                        response.close()
                    }
                }
            })
        }

        override fun getResponseHeaders(): Map<String, String> {
            // Only the CORS header is returned, and the super constructor gets null for MIME type,
            // encoding and data.
            return mapOf(ACCESS_CONTROL_KEY to ACCESS_CONTROL_VALUE)
        }

        inner class CustomInputStream : InputStream() {

            private var initialized: Boolean = false
            private var inputStream: InputStream? = null

            override fun read(): Int {
                try {
                    if (initialized.not()) {
                        // The wait lasts at most REQUEST_TIMEOUT (5000 ms). On timeout no
                        // exception is thrown; the bytes copied so far are snapshotted and later
                        // bytes are not seen.
                        responseCountdownLatch.await(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                        inputStream = ByteArrayInputStream(byteOutputStream.toByteArray())
                    }

                } catch (e: Exception) {
                    errorDispatcher.reportError(WebError.CommonWebError(e))
                } finally {
                    // This is set even after an exception, so the wait happens once per stream.
                    // Without a snapshot, every read returns -1.
                    initialized = true
                }
                return inputStream?.read() ?: -1
            }
        }
    }

    companion object {
        const val ACCESS_CONTROL_KEY = "Access-Control-Allow-Origin"
        const val ACCESS_CONTROL_VALUE = "*"

        const val CONTENT_TYPE_PNG_VALUE = "image/png"
        const val CONTENT_ENCODING_VALUE = "utf-8"

        const val REQUEST_TIMEOUT = 5000L
    }
}
