package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.hilt.ContextUtils
import app.hilt.FragmentContextWrapper
import dagger.hilt.internal.Preconditions

abstract class BaseInjectedFragment : FragmentBase() {
    var componentContext: FragmentContextWrapper? = null

    var contextInjected = false

    var injected = false

    /**
     * Both onAttach overloads call this, and the flag keeps injection to a single run.
     */
    final override fun inject() {
        if (!injected) {
            injected = true
            val component = generatedComponent() as FragmentComponentInjector?
            this as InjectedFragment
            component!!.javaClass
        }
    }

    /**
     * This returns null only while there is no base context and contextInjected is false.
     * Otherwise callers get the wrapper, never the raw context.
     */
    final override fun getContext(): Context? {
        if (super.getContext() == null && !contextInjected) {
            return null
        }
        ensureComponentContext()
        return componentContext
    }

    private fun ensureComponentContext() {
        // The wrapper is built once. Later base contexts are not rewrapped, and contextInjected
        // reflects the context seen at that moment.
        if (componentContext == null) {
            componentContext = FragmentContextWrapper(super.getContext(), this)
            contextInjected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        inject()
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // The inflater is cloned around the wrapper so inflated views receive the fragment's
        // wrapped context.
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    @Suppress("DEPRECATION")
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // This rejects re-attaching to a different activity, because the cached wrapper would
        // still wrap the old one.
        Preconditions.checkState(
            componentContext == null || ContextUtils.unwrapContext(componentContext!!) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentContext()
        inject()
    }
}
