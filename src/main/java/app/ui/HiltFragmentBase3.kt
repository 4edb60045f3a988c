/*
 * Wraps a VirtualCardFragment's context in a FragmentContextWrapper and triggers injection once
 * when the fragment attaches. getContext and the layout inflater both go through the wrapper, so
 * the wrapper has to be created before injection runs.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.ui.MarkerContract07
import dagger.hilt.internal.Preconditions
import kotlin.jvm.internal.Intrinsics

// Hilt-generated base for VirtualCardFragment
abstract class HiltFragmentBase3 : BaseMenuFragment() {
    var componentManager3: FragmentContextWrapper? = null
    var isContextWrapper: Boolean = false
    var injected3: Boolean = false

    final override fun inject() {
        // The flag makes injection run once, even though both onAttach overloads call it.
        if (!injected3) {
            injected3 = true
            generatedComponent() as MarkerContract07
            this as VirtualCardFragment
        }
    }

    final override fun getContext(): Context? {
        // Before attachment, this returns null unless the wrapper flag was already set.
        if (super.getContext() == null && !isContextWrapper) return null
        ensureComponentManager()
        return componentManager3
    }

    fun ensureComponentManager() {
        // The wrapper is created lazily and kept, so later calls return the same instance.
        if (componentManager3 == null) {
            componentManager3 = FragmentContextWrapper(super.getContext(), this)
            isContextWrapper = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentManager()
        inject()
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Inflated views get a context wrapped around the inflater rather than the raw activity.
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // This throws IllegalStateException if the fragment is attached again to a different
        // activity.
        Preconditions.checkState(
            componentManager3 == null || ActivityComponentManager.unwrapContext(componentManager3!!) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentManager()
        inject()
    }
}
