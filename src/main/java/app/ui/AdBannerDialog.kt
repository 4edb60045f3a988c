/*
 * Wraps an Android Dialog built in one of two ways: a bare stub dialog whose title, message and
 * two buttons are filled in later through the setters, or a full-screen news banner whose body is
 * HTML rendered in a WebView. Every button on the banner closes it through dismissAndMarkViewed.
 * That method records the viewed flag in shared preferences, notifies AppUtils and then dismisses.
 * The dialog field is set once by whichever constructor runs, and show, dismiss and setCancelable
 * pass straight through to it.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import app.analytics2.AppUtils
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.utils.WebViewHelper

class AdBannerDialog {

    /**
     * Assigned exactly once, in whichever constructor runs, and used by every other member.
     */
    val dialog: Dialog

    /**
     * Builds an untitled, cancelable dialog on a transparent background that dims what is behind
     * it by half; callers fill it through setTitle, setMessage and the button setters before
     * calling show.
     */
    constructor(context: Context) {
        dialog = Dialog(context).apply {
            // Must come before setContentView, because Android rejects window features requested
            // after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setContentView(R.layout.dialog_stub)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            window?.setDimAmount(0.5f)
        }
    }

    constructor(activity: NewMainActivity, mServicesViewModel: ServicesViewModel) {
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setContentView(R.layout.dialog_ads_banner)

            val webView = findViewById<WebView>(R.id.web_view)
            webView.webViewClient = ServiceWebViewClient(mServicesViewModel, this@AdBannerDialog)
            val settings = webView.getSettings()
            settings.setDefaultFontSize(15)
            val data = activity.getText(R.string.news_banner_text).toString()
            val html = WebViewHelper.formatHtmlDataBanner(data)
            // The asset base URL lets relative references in the formatted HTML resolve against
            // the app's assets folder.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)

            window?.setBackgroundDrawableResource(android.R.color.transparent)
            window?.setDimAmount(0.5f)
            // Done after setContentView so the banner window fills the screen instead of wrapping
            // its content.
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )

            findViewById<View>(R.id.button_close).setOnClickListener {
                dismissAndMarkViewed(true)
            }
            findViewById<View>(R.id.button_cancel).setOnClickListener {
                dismissAndMarkViewed(true)
            }

            findViewById<TextView>(R.id.textTitle).text = activity.getString(R.string.news_banner_title)

            findViewById<Button>(R.id.button_choose).apply {
                text = activity.getString(R.string.news_banner_open)
                // mailto is called first and the banner is marked viewed once it returns.
                setOnClickListener {
                    activity.mailto()
                    dismissAndMarkViewed(true)
                }
            }
        }
    }

    /**
     * Writes viewed under the key viewed-before in the private advbanner_status preferences file.
     * commit writes synchronously, so the value is stored before AppUtils.onBannerStatusChanged
     * runs. Any exception in that block is caught and dropped, so the dialog is dismissed either
     * way.
     */
    fun dismissAndMarkViewed(viewed: Boolean) {
        try {
            val prefs = App.appContext.getSharedPreferences("advbanner_status", android.content.Context.MODE_PRIVATE)
            val edit: SharedPreferences.Editor = prefs.edit()
            edit.putBoolean("viewed-before", viewed) // storing boolean - key value pair
            edit.commit() // storing the value and returns Boolean variable
            AppUtils.onBannerStatusChanged()
        } catch (e: Exception) {
        }
        dialog.dismiss()
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setCancelable(cancelable: Boolean) {
        dialog.setCancelable(cancelable)
    }

    /**
     * The setters share one rule: non-empty text shows the view and sets it, while empty text
     * hides it with GONE so it takes no space. Views are looked up by id in whatever layout the
     * dialog currently holds.
     */
    fun setTitle(text: String) {
        val tv = dialog.findViewById<TextView>(R.id.dialog_title)
        if (text.isNotEmpty()) {
            tv.visibility = View.VISIBLE
            tv.text = text
        } else {
            tv.visibility = View.GONE
        }
    }

    /**
     * textColor is applied only when it is non-null and the text is non-empty; a null listener
     * leaves the button visible with no click action.
     */
    fun setPositiveButton(text: String, listener: View.OnClickListener?, textColor: Int? = null) {
        val tv = dialog.findViewById<TextView>(R.id.dialog_positive_button)
        if (text.isNotEmpty()) {
            textColor?.let { tv.setTextColor(it) }
            tv.visibility = View.VISIBLE
            tv.text = text
            tv.setOnClickListener(listener)
        } else {
            tv.visibility = View.GONE
        }
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener?, textColor: Int? = null) {
        val tv = dialog.findViewById<TextView>(R.id.dialog_negative_button)
        if (text.isNotEmpty()) {
            textColor?.let { tv.setTextColor(it) }
            tv.visibility = View.VISIBLE
            tv.text = text
            tv.setOnClickListener(listener)
        } else {
            tv.visibility = View.GONE
        }
    }

    fun setMessage(text: String) {
        val tv = dialog.findViewById<TextView>(R.id.dialog_message)
        if (text.isNotEmpty()) {
            tv.visibility = View.VISIBLE
            tv.text = text
        } else {
            tv.visibility = View.GONE
        }
    }
}
