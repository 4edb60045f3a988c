/*
 * Both onAttach overloads build the context wrapper before injecting. getContext and the layout
 * inflater hand out that wrapper instead of the host's context. The injected flag makes repeat
 * inject calls do nothing.
 */
package app.ui

import dagger.hilt.internal.Preconditions
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper

/**
 * Base fragment that wraps its context for Hilt and injects itself once when attached.
 */

abstract class InjectableFragment2: ServicesFragment() {
    /**
     * Created on first need and then kept, so it stays bound to the first base context seen.
     */
    private var componentManager5: FragmentContextWrapper? = null

    private var injected = false

    override fun inject() {
        if (!injected) {
            injected = true
            generatedComponent() as FragmentInjector
        }
    }

    private var isContextWrapper = false
    /**
     * Returns null only before attach, while the flag is unset; otherwise it ensures the wrapper
     * exists and returns it instead of the raw base context.
     */
    override fun getContext(): Context? {
        return if (super.getContext() == null && !isContextWrapper) {
            null
        } else {
            initComponentManager()
            return componentManager5
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentManager()
        inject()
    }

    // Wraps the inflater's base Context so inflated views see the fragment's context wrapper.
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(FragmentContextWrapper(layoutInflater, this))
    }

    private fun initComponentManager() {
        if (componentManager5 == null) {
            componentManager5 = FragmentContextWrapper(super.getContext(), this)
            isContextWrapper = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    // Rejects attaching again to a different activity.
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentManager5
        // Fails with IllegalStateException when a wrapper already exists and unwraps to another
        // activity; a first attach passes because the wrapper is still null.
        Preconditions.checkState(
            wrapper == null || ActivityComponentManager.unwrapContext(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initComponentManager()
        inject()
    }
}
