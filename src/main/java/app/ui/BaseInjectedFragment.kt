/*
 * Wraps the host context in a component context wrapper and runs injection once when the fragment
 * is attached. Either onAttach overload builds the wrapper lazily through ensureComponentContext
 * and then calls inject. Both getContext and onGetLayoutInflater hand out wrapped contexts, so
 * callers and inflated views get the component-aware context rather than the raw host.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.Preconditions

abstract class BaseInjectedFragment : FragmentBase() {
    var contextInjected = false

    var componentContext: ContextWrapper? = null

    var injected = false

    /**
     * Both onAttach overloads call this, and the injected flag makes every call after the first do
     * nothing.
     */
    final override fun inject() {
        if (!injected) {
            injected = true
            // The injector performs no member injection here.
            generatedComponent() as MapGestureListener
            this as FaqFragment
        }
    }

    final override fun getContext(): Context? {
        // Null is returned only when the host context is gone and contextInjected is false; in
        // every other case the cached wrapper is returned.
        if (super.getContext() == null && !contextInjected) {
            return null
        }
        ensureComponentContext()
        return componentContext
    }

    fun ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(
                super.getContext(),
                this
            )
            // The wrapper is built once, and contextInjected records whether the getContext fix is
            // disabled for this host.
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        inject()
    }

    final override fun onGetLayoutInflater(
        savedInstanceState: Bundle?
    ): LayoutInflater {
        val defaultLayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        val cloneInContext = defaultLayoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(defaultLayoutInflater, this)
        )
        return cloneInContext
    }

    @Suppress("DEPRECATION")
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cached wrapper is never rebuilt, so a reattach must reach the same activity it
        // already wraps.
        Preconditions.checkState(
            componentContext == null || FragmentComponentManager.findActivity(componentContext) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentContext()
        inject()
    }
}
