package app.ui

import android.net.Uri
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.fragment.ServicesViewModel

open class ServicesFragment: FragmentBase() {

    var webPage: WebViewFragment? = null
    /** Set while a service page is being taken down to bring this screen back; a new page clears it. */
    @JvmField var isReattaching = false
    /**
     * Scoped to the hosting activity, so other fragments there share this service state.
     */
    val viewModel: ServicesViewModel by activityViewModels()





    //########################################## PUBLIC METHODS ##########################################

    //CALL BACK TO HANDLE SERVICE
    fun openService(webService: ServiceItem) {


        isReattaching = false
        // Opening runs in the fragment's lifecycle scope and stops if the fragment is destroyed.
        lifecycleScope.launch { OpenServiceWebCoroutine(webService, this@ServicesFragment).invoke() }


    }




    //Reload WebView:
    fun reloadWebView() {

        // Does nothing when there is no page or web view yet.
        try { webPage?.webView?.reload() }
        catch(e: Exception){}

    }



    open fun showErrorMessage() {

        //SHOW ERROR:
        (activity as NewMainActivity).setHomeUpEnabled(false)
        (activity as NewMainActivity).showMessage(14, getString(R.string.to_web_page_error), null, false)

    }


    //CALL BACK TO DELIVER RESULT TO WEB VIEW:
    fun deliverFileChooserResult(result: Array<Uri>?) {


        //DELIVER RESULT TO WEB VIEW:
        if (webPage?.isVisible == true)
            // The result goes only to a visible page and is passed on as-is, even when null.
            webPage?.let { try { it.fileChooserCallback?.onReceiveValue(result) } catch (e: Exception) { } }


    }


    //GRANT OR DENY GEOLOCATION TO WEB VIEW:
    fun setGeolocationAllowed(allowed: Boolean) {

        try {


            webPage?.let {


                //GRANT TO WEB VIEW:
                if (allowed)
                    // Both branches report for currentUrl; only the allow flag differs.
                    it.geolocationCallback?.invoke(it.currentUrl, true, false)
                else
                    it.geolocationCallback?.invoke(it.currentUrl, false, false)



            }

        } catch (e: Exception) {
        }


    }


    /** Hides this screen's own service list while a service page is shown over it; screens with a list override it. */
    open fun hideServices() {}

    /** Leaving a service page: the toolbar drops the up arrow that opening the page turned on. */
    fun beginScreenUpdate() {
        (activity as NewMainActivity).setHomeUpEnabled(false)
    }

    /** The service page is gone: forget it and bring back what hideServices hid. */
    open fun endScreenUpdate() {
        webPage = null
        showServices()
    }

    /** Undoes hideServices; screens with a list override it. */
    open fun showServices() {}

    //DETERMINE IF WEB VIEW IS VISIBLE CURRENTLY
    fun isWebViewVisible(): Boolean { return webPage?.isVisible ?: false }



}
