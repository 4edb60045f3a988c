/*
 * Gives a menu fragment a wrapped component context and one-time member injection. Both onAttach
 * overloads build the context wrapper from the base context if none exists, then call inject,
 * whose injected flag turns later calls into no-ops. getContext returns the wrapper instead of the
 * base context, and onGetLayoutInflater clones the inflater into a similar wrapper so inflated
 * views use the same component.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.Preconditions
import kotlin.jvm.internal.Intrinsics

abstract class HiltFragment : BaseMenuFragment() {
    var injected = false
    var componentContext: ContextWrapper? = null
    var hasHiltContext = false

    final override fun inject() {
        if (!injected) {
            // inject casts this to CityMapFragment, so any other subclass fails on its first
            // attach.
            injected = true
            (generatedComponent() as CityMapFragmentInjector).injectCityMapFragment(this as CityMapFragment)
        }
    }

    final override fun getContext(): Context? {
        // Before attach, with no base context and no earlier Hilt context, getContext returns null
        // instead of building a wrapper.
        if (super.getContext() == null && !hasHiltContext) {
            return null
        }
        initComponentContext()
        return componentContext
    }

    fun initComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            hasHiltContext = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentContext()
        inject()
    }

    final override fun onGetLayoutInflater(bundle: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(bundle)
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this))
    }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        // Attaching again is allowed only to the activity the existing wrapper belongs to; a
        // different activity fails the state check.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        initComponentContext()
        inject()
    }
}
