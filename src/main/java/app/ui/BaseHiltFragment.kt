/*
 * Wraps the fragment's context in a Hilt component context and guards one-time setup on attach.
 * ensureComponentContext builds the wrapper lazily and records the getContext fix flag with it.
 * Both onAttach overloads call it before inject, so the wrapper exists before any injection step,
 * and getContext returns that same wrapper afterwards. onGetLayoutInflater gives inflated views
 * their own wrapper around the inflater. The injected flag means inject's body runs only on the
 * first attach.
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

/**
 * Base class for Fragments that are injected with Hilt.
 */
abstract class BaseHiltFragment : FragmentBase() {

    var componentContext: ContextWrapper? = null

    /** Whether the Fragment getContext() fix is disabled. */
    var contextInjected = false

    /** Whether inject() has been called. */
    var injected = false

    /** Triggers injection during onAttach(). */
    final override fun inject() {
        if (!injected) {
            injected = true
            val component = generatedComponent() as CallFragmentInjector
            (this as CallFragment)

        }
    }

    final override fun getContext(): Context? {
        // While detached the base context is null, and this returns null rather than the wrapper
        // kept from an earlier attach, unless the fix-disabled flag stored with the wrapper is
        // true.
        return if (super.getContext() == null && !contextInjected) {
            null
        } else {
            ensureComponentContext()
            componentContext
        }
    }

    fun ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        inject()
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    @Deprecated("Deprecated in Java")
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrappedContext = componentContext
        // Throws IllegalStateException when a wrapper from an earlier attach belongs to a
        // different activity; a first attach, with no wrapper yet, always passes.
        Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        ensureComponentContext()
        inject()
    }
}
