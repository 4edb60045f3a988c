/*
 * Gives the fragment a wrapped context and performs member injection, using a wrapper built by
 * Y0.k_2 from the base context and this fragment. Both onAttach overloads create the wrapper if it
 * is absent and then call inject(). The injected flag makes inject() work on the first attach and
 * do nothing on later ones. getContext hands out the wrapper, and onGetLayoutInflater clones the
 * inflater into a wrapper built the same way.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import dagger.hilt.internal.Preconditions

abstract class HiltBaseFragment : FragmentBase() {
    var injected = false
    var contextWrapper: Y0.k_2? = null
    var contextWrapperInjected = false

    final override fun getContext(): Context? {
        // Before the fragment is attached, super.getContext() is null; in that case null is
        // returned unless contextWrapperInjected was set earlier, and otherwise the wrapper is
        // built on demand.
        if ((super.getContext() == null) && !contextWrapperInjected) {
            return null
        }
        ensureContextWrapper()
        return contextWrapper
    }

    fun ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = Y0.k_2(super.getContext(), this)
            contextWrapperInjected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)

        ensureContextWrapper()
        inject()
    }


    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val cloned: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return cloned.cloneInContext(Y0.k_2(cloned, this))
    }

    /**
     * Injects the member variables once, on the first attach.
     */
    final override fun inject() {
        if (!injected) {
            injected = true
            (generatedComponent() as ContextMenuFragmentContextMenuInjector)
                .injectLegacyOps(this as LegacyOpsLegacyOpsFragment)
        }
    }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // A retained fragment must not be attached to a different activity
        val wrapper = contextWrapper
        // The check passes when no wrapper exists yet or when Y0.f.b gives back this same activity
        // instance; otherwise it throws, so a wrapper built for one activity is not carried over
        // to another.
        Preconditions.checkState(
            wrapper == null || Y0.f.b(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be "
                    + "retained."
        )

        ensureContextWrapper()
        inject()
    }
}
