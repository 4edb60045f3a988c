/*
 * Base fragment that wraps its host context for injection: the wrapper is built once and returned
 * from getContext, injection runs at most once per instance, and layout inflaters are cloned over
 * a wrapper.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import dagger.hilt.internal.Preconditions

abstract class HiltBaseFragment2 : ServicesFragment() {
    var contextWrapper: app.hilt.FragmentContextWrapper? = null
    var disableGetContext: Boolean = false
    var injected = false
    override fun inject() {
        // Both onAttach overloads call inject, so this flag keeps the work to a single pass.
        if (!injected) {
            injected = true
            // The component has nothing to inject here; only the casts are checked.
            val injector = generatedComponent() as FragmentInjector
            this as ServiceDetailFragment
            injector.javaClass
        }
    }

    override fun getContext(): Context? {
        // Returns null only when the fragment has no host context and disableGetContext is false;
        // otherwise the wrapper is created lazily and returned.
        if (super.getContext() == null && !disableGetContext) {
            return null
        }
        initContextWrapper()
        return contextWrapper
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContextWrapper()
        inject()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(
            app.hilt.FragmentContextWrapper(
                layoutInflater,
                this
            )
        )
    }

    fun initContextWrapper() {
        // The wrapper is created once per fragment instance and reused on later attaches, which is
        // why the activity overload checks that the wrapper still unwraps to the same activity.
        if (contextWrapper == null) {
            contextWrapper = app.hilt.FragmentContextWrapper(super.getContext(), this)
            disableGetContext = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = contextWrapper
        Preconditions.checkState(
            wrapper == null
                    || app.hilt.ActivityComponentManager.unwrapContext(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initContextWrapper()
        inject()
    }
}
