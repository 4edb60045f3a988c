/*
 * Connects WebView permission prompts and file uploads to Android runtime permissions and the host
 * NewMainActivity, keeping pending state on the WebViewFragment. Geolocation is allowed at once
 * when fine location is already granted; otherwise the origin and callback are stored in the
 * fragment while the activity asks for permission. Camera requests are denied until the permission
 * exists, and after that they get video capture. A new file chooser replaces any pending callback
 * and opens the activity's picker.
 */
package app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.compat.ActivityLauncher
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.NewMainActivity

/**
 * Chrome client for WebViewFragment.
 * Handles file uploads, geolocation, and media permissions.
 */
class WebViewChromeClient(
    private val fragment: WebViewFragment
) : WebChromeClient() {

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        // Any earlier pending prompt is dropped first, so the fragment holds at most the latest
        // origin and callback.
        fragment.currentUrl = null
        fragment.geolocationCallback = null

        if (ActivityLauncher.checkSelfPermission(
                App.appContext, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            fragment.currentUrl = origin
            fragment.geolocationCallback = callback

            // The callback is not invoked here; it stays in the fragment.
            ActivityCompat.requestPermissions(
                App.currentActivity!!,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                (fragment.activity as NewMainActivity).storagePermissionRequest
            )
        } else {
            callback.invoke(origin, true, false)
        }
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        if (request.resources?.contains(Manifest.permission.CAMERA) == true ||
            request.resources?.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) == true
        ) {
            if (ActivityLauncher.checkSelfPermission(
                    App.appContext, Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    App.currentActivity!!,
                    arrayOf(Manifest.permission.CAMERA),
                    (fragment.activity as NewMainActivity).otherPermissionRequest
                )
                // The WebView request is denied right away, whatever the system dialog's outcome
                // turns out to be.
                request.deny()
            } else {
                // This grants only video capture, not every requested resource.
                request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
            }
        } else {
            super.onPermissionRequest(request)
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        Logger2.log(AppUtils.logger, "WEB_UPLOAD", "onShowFileChooser")
        try {
            // An earlier callback that is still pending is completed with Uri.EMPTY so it is not
            // left waiting, and any error is ignored.
            fragment.fileChooserCallback?.onReceiveValue(arrayOf(Uri.EMPTY))
        } catch (_: Exception) {
        }
        fragment.fileChooserCallback = filePathCallback
        try {
            (fragment.requireActivity() as NewMainActivity).openFilePicker()
        } catch (_: Exception) {
        }
        // Returning true tells the WebView that this client took the request and will call
        // filePathCallback.
        return true
    }
}
