/*
 * Gives a fragment a FragmentContextWrapper as its context and as its layout-inflater context, and
 * runs inject once, when the fragment is first attached. Both onAttach overloads create the
 * wrapper before injecting. The Activity overload first checks that the fragment is not being
 * reattached to a different activity.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import dagger.hilt.internal.Preconditions

abstract class HiltFragment2 : BaseMenuFragment() {

    private var componentContext: FragmentContextWrapper? = null
    private var injected9 = false
    private var contextChecked = false

    final override fun getContext(): Context? =
        if (super.getContext() == null && !this.contextChecked) {
            null
        } else {
            this.ensureComponentContext()
            this.componentContext
        }

    fun ensureComponentContext() {
        // The wrapper is built once and reused by later getContext calls and attaches.
        if (this.componentContext == null) {
            this.componentContext = FragmentContextWrapper(super.getContext(), this)
            this.contextChecked = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    final override fun inject() {
        // The flag makes repeated attaches skip injection.
        if (!this.injected9) {
            injected9 = true
            // the casts verify the generated component and the fragment type
            val component = generatedComponent() as MarkerContract27
            val fragment = this as SettingsFragment
            component.javaClass
        }
    }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = this.componentContext
        Preconditions.checkState(
            contextWrapper == null || ActivityComponentManager.unwrapContext(contextWrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentContext()
        inject()
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        inject()
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val original = super.onGetLayoutInflater(savedInstanceState)
        // Views inflated by this fragment get the wrapped context instead of the plain activity
        // context.
        return original.cloneInContext(FragmentContextWrapper(original, this))
    }
}
