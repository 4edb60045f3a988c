/*
 * WebChromeClient subclass overriding nothing, so every callback keeps default behavior.
 */
package app.ui;

import android.webkit.WebChromeClient;

public final class PlainWebChromeClient extends WebChromeClient {}
