/*
 * Abstract WebView base whose only constructor takes a Context and an AttributeSet.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

abstract class StethoWebView: WebView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
