package app.ui

import android.app.Activity
import android.content.Context

/**
 * Injected base of the support screen: the fragment component is checked once on attach (the
 * screen takes its view model from the component's factory).
 */
abstract class BaseFragment : FragmentBase() {
    private var supportInjected = false

    override fun inject() {
        if (!supportInjected) {
            supportInjected = true
            generatedComponent()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
    }

    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        inject()
    }
}
