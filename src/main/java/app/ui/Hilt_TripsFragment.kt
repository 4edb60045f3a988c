package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper

/**
 * Hilt base of TripsFragment: wraps the context in the fragment component's wrapper and asks the
 * fragment component to inject the screen once per instance.
 */
abstract class Hilt_TripsFragment : FragmentBase() {
    private var componentContext: FragmentContextWrapper? = null
    private var contextInitialized = false
    private var injected = false

    /** Null before attach unless a context was recorded; the wrapper afterwards. */
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextInitialized) {
            return null
        }
        initComponentContext()
        return componentContext
    }

    private fun initComponentContext() {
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

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        check(wrapper == null || ActivityComponentManager.unwrapContext(wrapper) === activity) {
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        }
        initComponentContext()
        inject()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    override fun inject() {
        // Both onAttach overloads call this; the flag keeps it to one run.
        if (!injected) {
            injected = true
            (generatedComponent() as FragmentInjector).javaClass
        }
    }
}
