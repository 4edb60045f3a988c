/*
 * Provides the base screen behaviour: a fixed font scale, a Google Play services check, and
 * control of the one shared NotificationBar. Each show method follows the same steps. It dismisses
 * the current bar and clears the bar's static message, button text, listener and pending handler
 * callbacks. It then binds the bar to this activity's fragment manager, creates the single
 * instance if there is none, and fills in its own text and duration. Because that state lives on
 * NotificationBar itself, the activity that showed a bar last owns it. dismissSnackbar leaves any
 * bar whose duration is -2 on screen.
 */
package ru.cyvezo.transport.activity

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.core.AppHelper
import app.main.StoreLinkClickListener
import notification.NotificationBar
import ru.cyvezo.transport.R

open class BaseActivity : AppCompatActivity() {

    /**
     * Stays null until set from outside; while it is null, getContentHeight and currentMode return
     * 0.
     */
    var contentView: ViewGroup? = null

    /**
     * After any show call, this refers to NotificationBar.instance, so every activity that shows a
     * bar points at the same object.
     */
    var snackbar: NotificationBar? = null

    companion object {
        const val DEFAULT_MODE = 0

        /**
         * Uses the application context, so it can be called without an activity. Any status other
         * than SUCCESS counts as unavailable, including an installed version below the required
         * minimum.
         */
        fun isPlayServicesAvailable(): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // минимальная требуемая версия Google Play services
            val valueStatus = googleApiAvailability.isGooglePlayServicesAvailable(
                AppHelper.getAppContext(),
                16000000
            )
            return valueStatus == ConnectionResult.SUCCESS
        }
    }

    /** The companion's Play services check, as the screens read it from their activity. */
    val isPlayServicesAvailable: Boolean get() = Companion.isPlayServicesAvailable()

    /** Shows Google's own dialog for resolving a missing, outdated or disabled Play services install. */
    fun showPlayServicesError() {
        // Repeats the check with the activity as context, because the dialog needs an activity.
        // When the status is SUCCESS, nothing is shown.
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(this, 16000000)
        // getErrorDialog can return null, and in that case nothing is shown; 0 is the request code
        // passed to the dialog.
        if (status != ConnectionResult.SUCCESS) availability.getErrorDialog(this, status, 0)?.show()
    }

    override fun attachBaseContext(newBase: Context) {
        val ctx = AppUtils.wrapContext(newBase)
        super.attachBaseContext(ctx)
        // Copies the wrapped context's configuration and forces fontScale to 1.0, so the system
        // font-size setting does not scale this screen's text. The override has to be applied
        // before the activity's resources are first used, which is why this runs here.
        val config = Configuration(ctx.resources?.configuration)
        config.fontScale = 1.0f
        applyOverrideConfiguration(config)
    }

    fun dismissSnackbar() {
        val bar = snackbar
        // -2 is the duration showBaseSnackbar sets, so the base-error bar survives calls to this
        // method.
        if (bar != null && bar.duration != -2) {
            bar.dismiss()
        }
    }

    fun getContentHeight(): Int {
        return try {
            // A null contentView throws here and the catch turns it into 0; before layout, height
            // is 0 as well.
            contentView!!.height
        } catch (e: Exception) {
            0
        }
    }

    /** Maximum height for the card screens' sheets and pagers: the content area's height (0 before layout). */
    fun currentMode(): Int = getContentHeight()

    /**
     * duration goes to the bar unchanged; passing -2 makes the bar one that dismissSnackbar will
     * not close.
     */
    fun showSnackbar(duration: Int, text: String) {
        try {
            snackbar?.run { this.dismiss() }
        } catch (e: Exception) {
        }
        val fm = supportFragmentManager
        // Clears the fields left by an earlier retry or base bar, so their button and listener do
        // not carry over onto a plain message.
        NotificationBar.message = ""
        NotificationBar.buttonText = ""
        NotificationBar.listener = null
        try {
            val handler = NotificationBar.handler
            if (handler != null) {
                // removeCallbacksAndMessages(null) drops every queued callback and message on the
                // bar's handler before the bar is reused.
                handler.removeCallbacksAndMessages(null)
            }
        } catch (e: Exception) {
        }
        // The bar is rebound to this activity's fragment manager on every show, because the
        // instance is shared across activities.
        NotificationBar.fragmentManager = fm
        if (NotificationBar.instance == null)
            NotificationBar.instance = NotificationBar(0)
        snackbar = NotificationBar.instance
        snackbar!!.duration = duration
        NotificationBar.message = text
        snackbar!!.show()
    }

    fun showRetrySnackbar() {
        try {
            snackbar?.run { this.dismiss() }
        } catch (e: Exception) {
        }
        val fm = supportFragmentManager
        NotificationBar.message = ""
        NotificationBar.buttonText = ""
        NotificationBar.listener = null
        try {
            val handler = NotificationBar.handler
            if (handler != null) {
                handler.removeCallbacksAndMessages(null)
            }
        } catch (e: Exception) {
        }
        NotificationBar.fragmentManager = fm
        if (NotificationBar.instance == null)
            NotificationBar.instance = NotificationBar(0)
        snackbar = NotificationBar.instance

        val text = getString(R.string.update)
        // This bar gets an update button backed by StoreLinkClickListener. Its duration is 10_000
        // rather than -2, so dismissSnackbar can close it.
        NotificationBar.listener = StoreLinkClickListener(this, 1)
        NotificationBar.buttonText = text

        snackbar?.duration = 10_000

        if (snackbar != null) {
            NotificationBar.message = getString(R.string.retry_fetch_data)
        }

        snackbar?.show()
    }

    fun showBaseSnackbar() {
        try {
            snackbar?.run { this.dismiss() }
        } catch (e: Exception) {
        }
        val fm = supportFragmentManager
        NotificationBar.message = ""
        NotificationBar.buttonText = ""
        NotificationBar.listener = null
        try {
            val handler = NotificationBar.handler
            if (handler != null) {
                handler.removeCallbacksAndMessages(null)
            }
        } catch (e: Exception) {
        }
        NotificationBar.fragmentManager = fm
        if (NotificationBar.instance == null)
            NotificationBar.instance = NotificationBar(0)
        snackbar = NotificationBar.instance

        // Set before show, so from this point dismissSnackbar leaves this bar alone.
        snackbar!!.duration = -2
        val text = getString(R.string.base_error)
        NotificationBar.message = text
        if (snackbar != null) {
            val updateText = getString(R.string.update)
            NotificationBar.listener = StoreLinkClickListener(this, 0)
            NotificationBar.buttonText = updateText
        }
        Logger2.log(AppUtils.logger, "SNACKBAR", "SHOW BASE2")
        snackbar?.show()
    }

}
