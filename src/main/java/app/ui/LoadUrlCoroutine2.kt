/*
 * Loads url into the container's web view, skipping null and silently ignoring any exception.
 */
package app.ui

class LoadUrlCoroutine2(
    private val url: String?,
    private val container: WebViewFragment,
) {
    suspend operator fun invoke(): Unit {
        try {
            url?.let {
                container.webView.loadUrl(it)
            }
        } catch (_: Exception) {}
    }
}
