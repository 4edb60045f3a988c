/*
 * A base fragment that supplies a wrapped context and runs injection once. initComponentContext
 * creates the wrapper lazily, and getContext returns it. Both onAttach overloads create the
 * wrapper before calling inject.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper

abstract class InjectedFragment : FragmentBase() {
    var componentContext: FragmentContextWrapper? = null
    var contextInitialized = false
    var injected10 = false

    final override fun getContext(): Context? {
        // Returns null only when there is no base context and contextInitialized is false.
        if (super.getContext() == null && !contextInitialized) {
            return null
        }
        initComponentContext()
        return componentContext
    }

    fun initComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentContextWrapper(super.getContext(), this)
            contextInitialized = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentContext()
        inject()
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Each call clones the inflater over a new wrapper, separate from componentContext.
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        // Reattaching to an activity other than the one the wrapper unwraps to throws
        // IllegalStateException.
        check(wrapper == null || ActivityComponentManager.unwrapContext(wrapper) === activity) {
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        }
        initComponentContext()
        inject()
    }

    final override fun inject() {
        // The flag is set before the component call, so a second onAttach does not inject again.
        if (!injected10) {
            injected10 = true
            (generatedComponent() as MarkerContract28).inject(this as VirtualCardFragment2)
        }
    }
}
