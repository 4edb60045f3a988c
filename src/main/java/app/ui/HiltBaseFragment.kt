/*
 * Wraps this fragment's context and layout inflater in a FragmentContextWrapper and builds its
 * component lazily through ActivityComponentManager. Both onAttach overloads call ensureComponent
 * before inject, and inject casts the generated component only once per instance because of the
 * injected flag. Once a raw context exists, getContext hands out the wrapper in its place. The
 * view-model factory is routed through getReviewViewModelFromFragment.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import app.review.getReviewViewModelFromFragment
import dagger.hilt.internal.Preconditions

/**
 * Базовый фрагмент с внедрением зависимостей Hilt.
 */
open class HiltBaseFragment : Fragment(), app.generated.GeneratedComponentManager {
    private var contextWrapper: app.hilt.FragmentContextWrapper? = null
    private var contextInitialized = false

    @Volatile
    var componentManager: app.hilt.ActivityComponentManager? = null
    val componentLock: Any = Any()
    private var injected = false
    /**
     * Builds the wrapper only on the first call, so later attaches keep the same wrapper; the same
     * first call also records contextInitialized from the raw context.
     */
    fun ensureComponent() {
        if (this.contextWrapper == null) {
            this.contextWrapper = app.hilt.FragmentContextWrapper(super.getContext(), this)
            contextInitialized = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    open fun inject() {
        if (!this.injected) {
            this.injected = true
            (this.generatedComponent() as FaqListState)
        }
    }

    public override val defaultViewModelProviderFactory
        get() = getReviewViewModelFromFragment(
            this, super.defaultViewModelProviderFactory
        )

    /**
     * This is double-checked locking. The volatile componentManager is read without the lock and
     * then checked again under componentLock, so concurrent callers create only one manager.
     */
    override fun generatedComponent(): Any {
        if (this.componentManager == null) {
            synchronized(this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = app.hilt.ActivityComponentManager(this)
                }
            }
        }
        return this.componentManager!!.generatedComponent()
    }

    /**
     * Returns null only while there is no raw context and contextInitialized is false. Otherwise
     * it creates the wrapper if needed and returns it.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !this.contextInitialized) {
            return null
        } else {
            ensureComponent()
            return this.contextWrapper
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponent()
        inject()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val origInflater = super.onGetLayoutInflater(savedInstanceState)
        // Each call wraps the inflater in a new FragmentContextWrapper rather than reusing
        // contextWrapper.
        return origInflater.cloneInContext(app.hilt.FragmentContextWrapper(origInflater, this))
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = this.contextWrapper
        // The check fails when an earlier wrapper unwraps to a different activity than the one now
        // attaching. A first attach, with no wrapper yet, always passes.
        Preconditions.checkState(
            wrapper == null || app.hilt.ActivityComponentManager.unwrapContext(
                wrapper
            ) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponent()
        inject()
    }
}
