package androidx.webkit.internal

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/**
 * The part of the library's WebViewProviderFactory that this app keeps: the WebView provider's
 * features (d(), getWebViewFeatures) and the boundary objects it hands out.
 */
interface o_2 {
    fun d(): Array<String>

    fun getDropDataProvider(): DropDataContentProviderBoundaryInterface

    fun getStatics(): StaticsBoundaryInterface

    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface
}
