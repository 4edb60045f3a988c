package ru.cyvezo.transport.utils

/** Wraps server HTML fragments into complete pages for the app's web views. */
object WebViewHelper {

    private fun page(body: String?, style: String): String =
        "<html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<style>$style</style></head><body>${body ?: ""}</body></html>"

    /** A text page: readable margins, images scaled to the width. */
    @JvmStatic
    fun formatHtmlData(body: String?): String =
        page(body, "body{margin:0;padding:0 4px;word-wrap:break-word;} img{max-width:100%;height:auto;}")

    /** A banner page: no margins, content scaled to the width. */
    @JvmStatic
    fun formatHtmlDataBanner(body: String?): String =
        page(body, "body{margin:0;padding:0;} img{width:100%;height:auto;}")
}
