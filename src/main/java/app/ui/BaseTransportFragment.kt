/*
 * Hilt-style fragment base that wraps the host context in a FragmentContextWrapper, returns that
 * wrapper from getContext and uses it for layout inflation. Both onAttach overloads call
 * ensureComponentManager before inject, so the wrapper exists before the component is requested.
 * The Activity overload also checks that any re-attach uses the same activity the wrapper was
 * built on.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.hilt.ActivityComponentManager
import dagger.hilt.android.flags.FragmentGetContextFix
import app.hilt.FragmentContextWrapper
import dagger.hilt.internal.Preconditions

abstract class BaseTransportFragment : FragmentBase() {
    var developerComponent: FragmentContextWrapper? = null
    /**
     * Guards inject so it runs only once, even though both onAttach overloads call it.
     */
    var injectionDone = false
    var contextFixDisabled = false

    final override fun inject() {
        if (!this.injectionDone) {
            this.injectionDone = true
            // Nothing is injected; only the component and fragment types are checked.
            val component = this.generatedComponent() as ComponentEntryPoint
            val fragment = this as InfoFragment
        }
    }

    final override fun getContext(): Context? {
        // Returns null only while the fragment has no host context and the context fix is on;
        // otherwise it builds the wrapper on first use and returns it.
        return if (super.getContext() == null && !this.contextFixDisabled) null else {
            this.ensureComponentManager()
            this.developerComponent
        }
    }

    final fun ensureComponentManager() {
        if (this.developerComponent == null) {
            this.developerComponent = FragmentContextWrapper(super.getContext(), this)
            this.contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ensureComponentManager()
        this.inject()
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        Preconditions.checkState(developerComponent == null || ActivityComponentManager.unwrapContext(developerComponent) === activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        ensureComponentManager()
        inject()
    }
}
