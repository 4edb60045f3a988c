/*
 * Keeps one FragmentContextWrapper per fragment, created lazily from the base context, and returns
 * it from getContext. Both onAttach overloads create the wrapper and call inject. The inject2 flag
 * makes injection happen once, even when both overloads run. The Activity overload also checks
 * that an existing wrapper unwraps to that same activity.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import dagger.hilt.internal.Preconditions

// Hilt base for the card number fragment: wraps the fragment context and injects once on attach.
abstract class HiltFragmentBase : FragmentBase() {

    var componentContext: FragmentContextWrapper? = null
    var isComponentContext = false
    var inject2 = false

    final override fun inject() {
        if (!inject2) {
            inject2 = true
            // Casts itself to CardNumberFragment, so a subclass of any other type throws
            // ClassCastException on its first attach.
            val e = generatedComponent() as CardNumberFragment_GeneratedInjector
            val m = this as CardNumberFragment
            e.injectCardNumberFragment2(m)
        }
    }

    fun ensureComponentContext() {
        // The wrapper is built once. Later calls keep the first wrapper and the first
        // isComponentContext value even if the base context changes.
        if (componentContext == null) {
            val c = super.getContext()
            componentContext = FragmentContextWrapper(c, this)
            isComponentContext = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    final override fun getContext(): Context? {
        // Returns null only when there is no base context and the flag is false. Otherwise it
        // returns the wrapper, creating it on demand.
        return if (super.getContext() == null && !isComponentContext) {
            null
        } else {
            ensureComponentContext()
            componentContext
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        ensureComponentContext()
        inject()
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        var layout = super.onGetLayoutInflater(savedInstanceState)
        // Each call wraps a new FragmentContextWrapper around the inflater, separate from
        // componentContext.
        return layout.cloneInContext(FragmentContextWrapper(layout, this))
    }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        var context = componentContext
        Preconditions.checkState(
            context == null || ActivityComponentManager.unwrapContext(context) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentContext()
        inject()

    }
}
