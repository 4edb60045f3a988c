/*
 * Shows a list of saved pay methods inside a ProfileFragment, with dependencies supplied through
 * Hilt component plumbing. A context wrapper is built lazily on attach and is handed out by
 * getContext and the layout inflater, while a component manager is created once under a lock.
 * onCreateView inflates the layout, connects a PaymethodAdapter with swipe handling to the
 * RecyclerView, and subscribes three observers to the view model's live data. The toolbar home
 * item hides the keyboard and passes back navigation to the parent fragment.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppUtils
import app.cardlist.PaymethodAdapter
import dagger.hilt.internal.Preconditions
import app.review.ReviewUtils
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.generated.GeneratedComponentManager
import app.lambdas.IndexedLambda
import app.main.ProfileFragment
import app.swipe.AdapterSwipeCallback
import androidx.lifecycle.ViewModelLazy
import kotlin.jvm.internal.Intrinsics
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.PaymethodListFragmentViewModel

class PaymethodFragment : Fragment(), GeneratedComponentManager {
  /**
   * Created once by initContextWrapper and reused afterwards; stays null until the fragment first
   * attaches or getContext passes its null check.
   */
  var contextWrapper: FragmentContextWrapper? = null

  /**
   * Holds the flag read from FragmentGetContextFix; when true, getContext returns the wrapper even
   * after the base context is gone.
   */
  var contextChecked = false

  /**
   * Volatile so that the double-checked creation in generatedComponent sees a fully published
   * instance from any thread.
   */
  @Volatile
  var componentManager: ActivityComponentManager? = null

  val componentLock = Any()

  /**
   * Shared by both onAttach overloads so the injection branch runs at most once per instance.
   */
  var injected = false

  /**
   * Resolved lazily: the first read of value in onCreateView creates or fetches the view model
   * from the store, factory and extras producers built in init.
   */
  val viewModel: ViewModelLazy<PaymethodListFragmentViewModel>
  lateinit var recyclerView: RecyclerView
  lateinit var adapter: PaymethodAdapter
  var emptyView: TextView? = null
  init {
    // Producers for the view model scoped to this fragment
    val viewModelLazy = IndexedLambda(this, 24)
    val owningActivity = lazy(LazyThreadSafetyMode.NONE, IndexedLambda(viewModelLazy, 25))
    val viewModelClass = PaymethodListFragmentViewModel::class
    val storeProducer = ViewModelLambda(owningActivity, 6)
    val extrasProducer = ViewModelLambda(owningActivity, 7)
    val factoryProducer = CreationExtrasLambda(18, this, owningActivity)
    this.viewModel = ViewModelLazy(viewModelClass, { storeProducer() as androidx.lifecycle.ViewModelStore }, { factoryProducer() as ViewModelProvider.Factory }, { extrasProducer() as androidx.lifecycle.viewmodel.CreationExtras })
  }

  /**
   * Only the first call does any work; later calls keep the existing wrapper, so the flag is also
   * read only once.
   */
  fun initContextWrapper() {
    if (this.contextWrapper == null) {
      val baseContext = super.getContext()
      this.contextWrapper = FragmentContextWrapper(baseContext, this)
      val hiltContext = super.getContext()
      this.contextChecked = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(hiltContext)
    }
  }

  /**
   * The unlocked null test skips the lock on later calls, and the second test inside the lock
   * stops two threads from each creating a manager.
   */
  override fun generatedComponent(): Any {
    if (this.componentManager == null) {
      synchronized (this.componentLock) {
        if (this.componentManager == null) {
          componentManager = ActivityComponentManager(this)
        }
      }
    }
    return this.componentManager!!.generatedComponent()
  }

  /**
   * Returns null while detached unless the flag is set; otherwise it makes sure the wrapper exists
   * and returns it instead of the raw base context.
   */
  override fun getContext(): Context? =
          if (super.getContext() == null && !this.contextChecked) {
            null
          } else {
            this.initContextWrapper()
            this.contextWrapper
          }

  override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
    val defaultView = super.defaultViewModelProviderFactory
    return ReviewUtils.getReviewViewModelFromFragment(this, defaultView)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    this.initContextWrapper()
    if (!this.injected) {
      this.injected = true
      val generatedComponent = this.generatedComponent() as PaymethodFragmentInjector
    }

  }

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View {
    super.onCreateView(inflater, container, savedInstanceState)
    val layout = inflater.inflate(R.layout.fragment_paymethod, container, false)
    val adapter = PaymethodAdapter()
    // The adapter starts with an empty list and a groupId of -1; rows arrive later through the
    // observers.
    adapter.items = ArrayList()
    adapter.selectedId = ""
    adapter.groupId = -1
    // 30 dp is converted to pixels for the current screen density, then stored as the adapter's
    // displayMode.
    val bottomIntend = AppUtils.dpToPx(30)
    adapter.displayMode = bottomIntend
    this.adapter = adapter

    recyclerView = layout.findViewById(R.id.recycler_view)
    recyclerView.layoutManager = LinearLayoutManager(requireContext())
    recyclerView.adapter = adapter

    // Swipe gestures on rows go to AdapterSwipeCallback, which works on the same adapter instance.
    val swipeCallback = AdapterSwipeCallback(adapter, requireContext())
    val itemTouchHelper = ItemTouchHelper(swipeCallback)
    itemTouchHelper.attachToRecyclerView(recyclerView)

    emptyView = layout.findViewById(R.id.lay_empty)
    // A tap on a pay method asks whether to remove it.
    adapter.onItemSelectedListener = MultiActionCallback(this, 8)
    val value = this.viewModel.value
    // The view model posts the loaded list to selectedCard, failures to cards.
    value.selectedCard.observe(viewLifecycleOwner, PaymethodObserver(this, 0))
    value.cards.observe(viewLifecycleOwner, PaymethodObserver(this, 1))
    value.isLoading.observe(viewLifecycleOwner, PaymethodObserver(this, 2))
    // Without this call, the fragment gets no onOptionsItemSelected calls, so the home handling
    // below never runs.
    this.setHasOptionsMenu(true)
    return layout
  }

  override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
    val baseInflater = super.onGetLayoutInflater(savedInstanceState)
    // Views inflated here get the fragment's wrapper as their context rather than the bare
    // inflater's context.
    return baseInflater.cloneInContext(FragmentContextWrapper(baseInflater, this))
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The base result is returned for every item, including home, even after the back press has
    // been handled here.
    val superHandler = super.onOptionsItemSelected(item)
    if (item.itemId == android.R.id.home) {
      // Hide the keyboard before going back
      try {
        val inputMethodManager = this.requireActivity().getSystemService("input_method") as InputMethodManager
        val token = this.requireActivity().getCurrentFocus()!!.getWindowToken()
        inputMethodManager.hideSoftInputFromWindow(token, 0)
      } catch (e: Exception) { }

      // Throws if there is no parent fragment or if the parent is not a ProfileFragment.
      val parentFragment = this.requireParentFragment() as ProfileFragment
      parentFragment.handleBackPress()
    }

    return superHandler
  }

  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    val contextWrapper = this.contextWrapper
    // Fails when an existing wrapper wraps a different activity, which happens if the fragment was
    // kept across a re-attach to a new activity.
    Preconditions.checkState(
            contextWrapper == null || ActivityComponentManager.unwrapContext(contextWrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
    )
    this.initContextWrapper()
    if (!this.injected) {
      this.injected = true
      val generatedComponent = this.generatedComponent() as PaymethodFragmentInjector
    }

  }
}
