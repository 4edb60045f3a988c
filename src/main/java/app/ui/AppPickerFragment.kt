/*
 * Shows a swipeable list of items and keeps it in step with three live streams of its view model:
 * status, devices and scanning. On attach, it wraps the host context once and resolves its
 * injection component once, and a manager built lazily under a lock supplies that component. The
 * view model's factory comes from ReviewUtils, which receives the default factory. The home menu
 * item hides the keyboard and hands back navigation to the parent, so the fragment must sit inside
 * a ProfileFragment.
 */
package app.ui

import ru.cyvezo.transport.R
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.AppListAdapter
import app.main.ProfileFragment
import app.swipe.AdapterSwipeCallback
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import app.hilt.FragmentContextWrapper
import dagger.hilt.internal.GeneratedComponentManager
import ru.cyvezo.transport.fragment.DeviceListFragmentViewModel
import dagger.hilt.internal.Preconditions

class AppPickerFragment : Fragment(),
    GeneratedComponentManager<Any> {
    /**
     * Created on the first attach and reused afterwards, so its base stays the context of that
     * first attach.
     */
    private var componentManager: FragmentContextWrapper? = null

    /**
     * When true, getContext still returns the wrapper, creating it if needed, after the base
     * context is gone.
     */
    private var injected = false

    /**
     * Volatile so that the double-checked creation in generatedComponent publishes the manager to
     * other threads.
     */
    @Volatile
    private var componentManagerHolder: FragmentComponentManager? = null

    private val lock = Any()

    /**
     * Both onAttach overloads call inject, so this flag makes every call after the first a no-op.
     */
    private var injectInitialized = false

    private fun inject() {
        if (!injectInitialized) {
            injectInitialized = true
            // Only resolves the component; no members are injected here
            generatedComponent() as LoadBannersTask
        }
    }

    private lateinit var recyclerView: RecyclerView
    lateinit var adapter: AppListAdapter
    /**
     * Built lazily on first access, through the factory returned by
     * defaultViewModelProviderFactory.
     */
    val viewModel: DeviceListFragmentViewModel by viewModels()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = app.review.ReviewUtils.getReviewViewModelFromFragment(
            this,
            super.defaultViewModelProviderFactory
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.app_picker_fragment, container, false)

        adapter = AppListAdapter(requireContext())

        recyclerView = root.findViewById<RecyclerView>(R.id.ticket_list)
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView.setAdapter(adapter)
        // Swipe gestures act on the same adapter instance that backs the list.
        ItemTouchHelper(AdapterSwipeCallback(
            adapter,
            requireContext()
        )).attachToRecyclerView(recyclerView)
        adapter.onItemClick = MultiActionCallback(this, 2)
        // The observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and do not pile up when onCreateView runs again; the index picks which stream each one
        // handles.
        viewModel.status.observe(this.viewLifecycleOwner,
            ProfileFragmentObserver(this, 0))
        viewModel.devices.observe(this.viewLifecycleOwner,
            ProfileFragmentObserver(this, 1))
        viewModel.scanning.observe(this.viewLifecycleOwner,
            ProfileFragmentObserver(this, 2))
        // Without this the fragment never receives the home item in onOptionsItemSelected.
        setHasOptionsMenu(true)

        return root
    }

    /**
     * The check fails only if an earlier attach used a different activity; the first attach and
     * reattaching to the same activity pass.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = componentManager
        Preconditions.checkState(
            contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentManager()
        inject()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentManager()
        inject()
    }

    /**
     * Runs only while no wrapper exists, so a later base context does not replace it.
     */
    private fun ensureComponentManager() {
        if (componentManager == null) {
            componentManager = FragmentContextWrapper(super.getContext(), this)
            injected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * Callers get the wrapper, not the raw host context; null is returned only when there is no
     * base context and the injected flag is false.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !injected) {
            return null
        }
        ensureComponentManager()
        return componentManager
    }

    /**
     * Views inflated through this inflater see the wrapper as their context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result = super.onOptionsItemSelected(item)
        if (item.getItemId() == android.R.id.home) {
            try {
                // A missing focused view throws here, and the catch ignores it so that back
                // handling still runs.
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    requireActivity().getCurrentFocus()!!.windowToken,
                    0
                )
            } catch (ignored: Exception) {
            }
            (requireParentFragment() as ProfileFragment).handleBackPress()
        }
        // Returns the superclass result even when the home item was handled here.
        return result
    }

    /**
     * Double-checked locking: the lock is taken only while the manager is still null, so at most
     * one manager is created.
     */
    override fun generatedComponent(): Any {
        if (componentManagerHolder == null) {
            synchronized(lock) {
                if (componentManagerHolder == null) {
                    componentManagerHolder = FragmentComponentManager(this)
                }
            }
        }
        return componentManagerHolder!!.generatedComponent()
    }
}
