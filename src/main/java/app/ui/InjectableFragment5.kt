/*
 * A fragment base that wraps its context for component injection and injects only once. Either
 * onAttach overload creates the FragmentContextWrapper on its first call and then runs inject.
 * From then on, getContext hands out that wrapper in place of the base context, and the layout
 * inflater is cloned onto a wrapper, so views inflated here see it too. Because the wrapper is
 * made only once, onAttach(Activity) rejects a later attach to a different activity.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import dagger.hilt.internal.Preconditions

abstract class InjectableFragment5 : BaseMenuFragment() {

    var componentContext: FragmentContextWrapper? = null
    var contextReady3 = false
    var componentInjected = false

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentContext()
        inject()
    }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // A null wrapper, or one that unwraps to this same activity, passes; a wrapper made for
        // another activity throws IllegalStateException.
        val componentContext = componentContext
        Preconditions.checkState(
            componentContext == null ||
                    ActivityComponentManager.unwrapContext(componentContext) === activity,
            "onAttach called multiple times with different Context! Hilt" +
                    " Fragments should not be retained."
        )
        initComponentContext()
        inject()
    }

    fun initComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentContextWrapper(super.getContext(), this)
            contextReady3 = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        // Inflate directly onto the FragmentContextWrapper.
        val baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return baseLayoutInflater.cloneInContext(
            FragmentContextWrapper(baseLayoutInflater, this)
        )
    }

    final override fun getContext(): Context? {
        // Returns null only while there is no base context and contextReady is false; once
        // contextReady is true, the wrapper keeps being returned.
        return if (super.getContext() == null && !contextReady3) {
            null
        } else {
            initComponentContext()
            componentContext
        }
    }

    /** Injects the Fragment if it hasn't been injected yet.  */
    final override fun inject() {
        // The flag is set before the work, so when both onAttach overloads run, the fragment is
        // injected once.
        if (!componentInjected) {
            componentInjected = true
            val generatedComponent = generatedComponent()
            // Only the types of the component and of this fragment are checked.
            generatedComponent as MapFragmentInjector
            this as MapFragment
        }
    }
}
