/*
 * Base fragment that wraps its context in a Hilt FragmentContextWrapper and runs a one-time
 * injection check on attach. getContext returns null until the fragment has a context or the
 * wrapper is marked ready; otherwise it creates the wrapper on first use and returns it. Both
 * onAttach overloads build the wrapper and call inject, which acts only on its first call. Layout
 * inflaters are cloned onto a fresh wrapper so inflated views see the wrapped context.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import dagger.hilt.internal.Preconditions
import dagger.hilt.android.internal.managers.FragmentComponentManager
import app.hilt.FragmentContextWrapper

abstract class InjectableFragment3 : BaseMenuFragment() {
    var componentContext: FragmentContextWrapper? = null

    var contextReady2 = false
    var injected4 = false

    final override fun getContext(): Context? =
        if (super.getContext() == null && !contextReady2) {
            null
        } else {
            ensureComponentContext()
            componentContext
        }

    final override fun onAttach(context: Context) { super.onAttach(context); ensureComponentContext(); inject() }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        // Reattaching is allowed only to the activity already wrapped; a different one fails the
        // state check.
        Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentContext(); inject()
    }

    final override fun inject() {
        if (!injected4) { injected4 = true
            // Only the component and fragment types are checked; nothing is injected here.
            val component = generatedComponent() as MarkerContract09
            this as NewsDetailFragment
        }
    }

    fun ensureComponentContext() { if (componentContext == null) { componentContext = FragmentContextWrapper(super.getContext(), this); contextReady2 = kotlin.jvm.internal.i_2.y(super.getContext()) } }
    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater = with(super.onGetLayoutInflater(savedInstanceState)) { cloneInContext(FragmentContextWrapper(this, this@InjectableFragment3)) }
}
