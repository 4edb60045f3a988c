/*
 * Gives NewsMenuFragment subclasses their Hilt setup. The base context is wrapped once, inflaters
 * get the same kind of wrapper, and attaching runs injection. Each override is final, so
 * subclasses cannot skip these steps.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import dagger.hilt.internal.Preconditions

abstract class InjectableFragment4: NewsMenuFragment() {
	
	var contextWrapper: app.hilt.FragmentContextWrapper? = null
	var contextInitialized = false
	var injected = false
	
	/**
	 * Runs once, guarded by injected. The cast requires the concrete instance to be a
	 * NewsListFragment.
	 */
	final override fun inject() {
		if (!injected) {
			injected = true
			val component = generatedComponent() as MarkerContract20
			val fragment = this as NewsListFragment
			component.injectInjectableFragment4(fragment)
		}
	}
	
	final override fun getContext(): Context? {
		// Returns null before attach unless the flag was set earlier; otherwise it returns the
		// lazily built wrapper.
		if (super.getContext() == null && !contextInitialized) {
			return null
		}
		initContextWrapper()
		return contextWrapper
	}
	
	fun initContextWrapper() {
		if (contextWrapper == null) {
			contextWrapper = app.hilt.FragmentContextWrapper(super.getContext(), this)
			contextInitialized = kotlin.jvm.internal.i_2.y(super.getContext())
		}
	}
	
	final override fun onAttach(context: Context) {
		super.onAttach(context)
		initContextWrapper()
		inject()
	}
	
	final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
		val layoutInflater: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
		return layoutInflater.cloneInContext(app.hilt.FragmentContextWrapper(layoutInflater, this))
	}
	
	final override fun onAttach(activity: Activity) {
		super.onAttach(activity)
		val contextWrapper: app.hilt.FragmentContextWrapper? = this.contextWrapper
		// Fails with IllegalStateException when an existing wrapper belongs to a different
		// activity than the one now attaching.
		Preconditions.checkState(
			contextWrapper == null || app.hilt.ActivityComponentManager.unwrapContext(
				contextWrapper
			) === activity,
			"onAttach called multiple times with different Context! Hilt Fragments should not be retained."
		)
		initContextWrapper()
		inject()
	}
}
