/*
 * Hilt-style base fragment whose integer kind picks which concrete fragment and generated
 * component it stands for. The component manager is built lazily under a lock. A
 * FragmentContextWrapper around the base context is created on first attach or getContext and then
 * returned as the fragment's context. Both onAttach overloads run the same per-kind branch, and
 * the injected flag makes its type checks run only once. Layout inflaters and the default
 * ViewModel factory are also routed through this fragment.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import app.hilt.FragmentContextWrapper
import app.main.SplashFragment
import app.main.SplashFragmentInjector
import app.review.ReviewUtils
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.internal.Preconditions

/**
 * The casts in onAttach map kind to a fragment class. Kinds 0 to 6 are CardBalance, SignupCity,
 * SignupConfirm, SignupEmail, SignupProfile, SignupRegion and SignupSecure, and any other value is
 * SplashFragment. A subclass whose kind does not match its own class fails with ClassCastException
 * on attach.
 */
abstract class InjectableFragment(val kind: Int) : Fragment(), GeneratedComponentManager<Any> {
    /**
     * Volatile so that a thread reading it outside the lock sees a fully built manager once
     * another thread has stored it.
     */
    @Volatile
    var generatedComponentManager: FragmentComponentManager? = null
    /**
     * Monitor used only for the lazy creation in generatedComponent.
     */
    val lock = Any()
    /**
     * Set before the casts on the first attach, so a second onAttach call or a later re-attach
     * skips them; nothing here resets it.
     */
    var injected = false
    /**
     * Despite its name this holds the context wrapper that getContext returns. It stays null until
     * the first ensure call, and after that it is never replaced.
     */
    var componentManager: FragmentContextWrapper? = null
    /**
     * Copied from the library flag when the wrapper is first built. While it is false, getContext
     * returns null whenever the base context is gone.
     */
    var contextFallbackAllowed = false

    /**
     * Every kind runs the same double-checked locking. The outer null check skips the lock once
     * the manager exists. The inner check stops two threads that both saw null from each building
     * a manager. The single manager then supplies the component.
     */
    final override fun generatedComponent(): Any {
        when (this.kind) {
            0 -> {
                if (this.generatedComponentManager == null) {
                    synchronized(this.lock) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = FragmentComponentManager(this)
                        }
                    }
                }
                return this.generatedComponentManager!!.generatedComponent()
            }
            1 -> {
                if (this.generatedComponentManager == null) {
                    synchronized(this.lock) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = FragmentComponentManager(this)
                        }
                    }
                }
                return this.generatedComponentManager!!.generatedComponent()
            }
            2 -> {
                if (this.generatedComponentManager == null) {
                    synchronized(this.lock) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = FragmentComponentManager(this)
                        }
                    }
                }
                return this.generatedComponentManager!!.generatedComponent()
            }
            3 -> {
                if (this.generatedComponentManager == null) {
                    synchronized(this.lock) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = FragmentComponentManager(this)
                        }
                    }
                }
                return this.generatedComponentManager!!.generatedComponent()
            }
            4 -> {
                if (this.generatedComponentManager == null) {
                    synchronized(this.lock) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = FragmentComponentManager(this)
                        }
                    }
                }
                return this.generatedComponentManager!!.generatedComponent()
            }
            5 -> {
                if (this.generatedComponentManager == null) {
                    synchronized(this.lock) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = FragmentComponentManager(this)
                        }
                    }
                }
                return this.generatedComponentManager!!.generatedComponent()
            }
            6 -> {
                if (this.generatedComponentManager == null) {
                    synchronized(this.lock) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = FragmentComponentManager(this)
                        }
                    }
                }
                return this.generatedComponentManager!!.generatedComponent()
            }
            else -> {
                if (this.generatedComponentManager == null) {
                    synchronized(this.lock) {
                        if (this.generatedComponentManager == null) {
                            this.generatedComponentManager = FragmentComponentManager(this)
                        }
                    }
                }
                return this.generatedComponentManager!!.generatedComponent()
            }
        }
    }

    final override fun getContext(): Context? {
        // Example: before attach the base context is null and the flag is still false, so the
        // result is null. After attach the base context is set, the ensure call finds the wrapper
        // already built, and the wrapper is returned instead of the raw host context.
        if (super.getContext() == null && !this.contextFallbackAllowed) {
            return null
        }
        // The per-kind dispatch reaches methods with identical bodies, so the kind only matters
        // here if a subclass overrides one of them.
        when (this.kind) {
            0 -> ensureCardBalanceComponentManager()
            1 -> ensureSignupCityComponentManager()
            2 -> ensureSignupConfirmComponentManager()
            3 -> ensureSignupEmailComponentManager()
            4 -> ensureSignupProfileComponentManager()
            5 -> ensureSignupRegionComponentManager()
            6 -> ensureSignupSecureComponentManager()
            else -> ensureComponentManager()
        }
        return this.componentManager
    }

    /**
     * Builds the wrapper only on the first call, from the current base context, and reads the flag
     * from that same context. Later calls leave both untouched, so the wrapper stays bound to the
     * context seen first.
     */
    open fun ensureComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = FragmentContextWrapper(super.getContext(), this)
            this.contextFallbackAllowed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * Same body as ensureComponentManager; open so a subclass can override it for its own kind.
     */
    open fun ensureCardBalanceComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = FragmentContextWrapper(super.getContext(), this)
            this.contextFallbackAllowed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    open fun ensureSignupCityComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = FragmentContextWrapper(super.getContext(), this)
            this.contextFallbackAllowed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    open fun ensureSignupConfirmComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = FragmentContextWrapper(super.getContext(), this)
            this.contextFallbackAllowed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    open fun ensureSignupEmailComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = FragmentContextWrapper(super.getContext(), this)
            this.contextFallbackAllowed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    open fun ensureSignupProfileComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = FragmentContextWrapper(super.getContext(), this)
            this.contextFallbackAllowed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    open fun ensureSignupRegionComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = FragmentContextWrapper(super.getContext(), this)
            this.contextFallbackAllowed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    open fun ensureSignupSecureComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = FragmentContextWrapper(super.getContext(), this)
            this.contextFallbackAllowed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    // the component and fragment types are only checked, nothing is injected here
    final override fun onAttach(context: Context) {
        // The base attach runs first so that super.getContext() is available when the wrapper is
        // built from it.
        super.onAttach(context)
        // Example: kind 2 builds the wrapper through ensureSignupConfirmComponentManager. It then
        // checks that the component is an AppEventListener and that this fragment is a
        // SignupConfirmFragment.
        when (this.kind) {
            0 -> {
                ensureCardBalanceComponentManager()
                if (!this.injected) {
                    this.injected = true
                    // Each cast throws ClassCastException when the type does not match; the cast
                    // results are discarded.
                    generatedComponent() as CardBalanceFragmentInjector
                    this as CardBalanceFragment
                }
            }
            1 -> {
                ensureSignupCityComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as ToolbarMenuCallback
                    this as SignupCityFragment
                }
            }
            2 -> {
                ensureSignupConfirmComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as AppEventListener
                    this as SignupConfirmFragment
                }
            }
            3 -> {
                ensureSignupEmailComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as CardSyncListener
                    this as SignupEmailFragment
                }
            }
            4 -> {
                ensureSignupProfileComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as SignupProfileFragmentInjector
                    this as SignupProfileFragment
                }
            }
            5 -> {
                ensureSignupRegionComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as SignupRegionFragmentInjector
                    this as SignupRegionFragment
                }
            }
            6 -> {
                ensureSignupSecureComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as SignupSecureFragmentInjector
                    this as SignupSecureFragment
                }
            }
            else -> {
                ensureComponentManager()
                if (!this.injected) {
                    this.injected = true
                    // The fallback branch for every unlisted kind expects a SplashFragment with a
                    // SplashFragmentInjector component.
                    generatedComponent() as SplashFragmentInjector
                    this as SplashFragment
                }
            }
        }
    }

    /**
     * Every inflater is cloned into a new FragmentContextWrapper built over the inflater, so views
     * inflated by this fragment get a wrapped context. This wrapper is separate from
     * componentManager.
     */
    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val onGetLayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return onGetLayoutInflater.cloneInContext(FragmentContextWrapper(onGetLayoutInflater, this))
    }

    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = this.componentManager
        // Fails with IllegalStateException when an existing wrapper belongs to a different
        // activity than the one now attaching, for example when a retained instance is attached to
        // a new host.
        Preconditions.checkState(
            contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        // Same branch as the Context overload. Whichever overload reaches it first does the work,
        // and the injected flag and the wrapper null check turn the second pass into a no-op.
        when (this.kind) {
            0 -> {
                ensureCardBalanceComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as CardBalanceFragmentInjector
                    this as CardBalanceFragment
                }
            }
            1 -> {
                ensureSignupCityComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as ToolbarMenuCallback
                    this as SignupCityFragment
                }
            }
            2 -> {
                ensureSignupConfirmComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as AppEventListener
                    this as SignupConfirmFragment
                }
            }
            3 -> {
                ensureSignupEmailComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as CardSyncListener
                    this as SignupEmailFragment
                }
            }
            4 -> {
                ensureSignupProfileComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as SignupProfileFragmentInjector
                    this as SignupProfileFragment
                }
            }
            5 -> {
                ensureSignupRegionComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as SignupRegionFragmentInjector
                    this as SignupRegionFragment
                }
            }
            6 -> {
                ensureSignupSecureComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as SignupSecureFragmentInjector
                    this as SignupSecureFragment
                }
            }
            else -> {
                ensureComponentManager()
                if (!this.injected) {
                    this.injected = true
                    generatedComponent() as SplashFragmentInjector
                    this as SplashFragment
                }
            }
        }
    }

    /**
     * Hands the fragment and the base class's factory to ReviewUtils, and uses whatever factory
     * that returns for ViewModels created through this fragment.
     */
    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)
}
