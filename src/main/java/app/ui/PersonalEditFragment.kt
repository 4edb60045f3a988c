/*
 * Shows a first- and last-name editor nested inside a ProfileFragment. It connects the fields, the
 * save button and the toolbar back action to a PersonalEditFragmentViewModel and observes five of
 * its LiveData values. The setup runs in a fixed order: an onAttach overload wraps the host
 * context and requests the generated component once per instance. getContext and
 * onGetLayoutInflater then hand out that wrapper, and onCreateView creates the view model lazily
 * on first use.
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
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.PersonalEditFragmentViewModel
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.generated.GeneratedComponentManager
import app.lambda.IndexedLambda
import dagger.hilt.internal.Preconditions
import app.main.ProfileFragment
import androidx.lifecycle.ViewModelLazy
import app.review.ReviewUtils

class PersonalEditFragment : Fragment(), GeneratedComponentManager {
    var contextWrapper: FragmentContextWrapper? = null
    var hasHiltContext = false
    @Volatile var componentManager: ActivityComponentManager? = null
    val componentLock = Any()
    /**
     * Shared by both onAttach overloads, so the component cast runs at most once per fragment
     * instance even when both overloads are called.
     */
    var injected = false
    /**
     * Built with LazyThreadSafetyMode.NONE, so the model must first be read from a single thread,
     * here the main thread during onCreateView. ViewModelLazy invokes each producer and casts its
     * result to the store, factory or extras type it needs.
     */
    val viewModelDelegate = run {
        val lazyOwner = lazy(LazyThreadSafetyMode.NONE, IndexedLambda(IndexedLambda(this, 26), 27))
        val storeProducer = ViewModelLambda(lazyOwner, 8)
        val extrasProducer = ViewModelLambda(lazyOwner, 9)
        val factoryProducer = CreationExtrasLambda(
            19,
            this,
            lazyOwner
        )
        ViewModelLazy(PersonalEditFragmentViewModel::class, { storeProducer() as androidx.lifecycle.ViewModelStore }, { factoryProducer() as ViewModelProvider.Factory }, { extrasProducer() as androidx.lifecycle.viewmodel.CreationExtras })
    }

    val viewModel: PersonalEditFragmentViewModel get() = viewModelDelegate.value

    lateinit var editFirstName: TextInputEditText
    lateinit var editLastName: TextInputEditText
    lateinit var buttonSave: Button

    /**
     * Only the first call builds the wrapper and sets the flag. Later calls keep both, and
     * onAttach(Activity) relies on this to compare a re-attach against the first host.
     */
    fun initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentContextWrapper(super.getContext(), this)
            hasHiltContext = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun generatedComponent(): Any {
        // Double-checked locking: the outer test skips the lock once a manager exists, and the
        // inner test stops two threads that both saw null from creating two managers.
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    override fun getContext(): Context? {
        // Before attach, with the flag unset, callers get null as from a plain fragment. Otherwise
        // the wrapper is built on demand and returned instead of the raw host context.
        if (super.getContext() == null && !hasHiltContext) {
            return null
        }
        initContextWrapper()
        return contextWrapper
    }

    /**
     * Not cached: each read calls ReviewUtils again with the framework default factory and returns
     * whatever it gives back.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() =
        ReviewUtils.getReviewViewModelFromFragment(
            this,
            super.defaultViewModelProviderFactory
        )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContextWrapper()
        if (!injected) {
            injected = true
            // The component must implement this fragment's injector
            generatedComponent() as MapCameraListener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val view = inflater.inflate(R.layout.fragment_personal_edit_rs1, container, false)
        editFirstName = view.findViewById(R.id.edit_first_name)
        editLastName = view.findViewById(R.id.edit_last_name)
        val layoutFirstName = view.findViewById<TextInputLayout>(R.id.layout_first_name)
        val layoutLastName = view.findViewById<TextInputLayout>(R.id.layout_last_name)
        buttonSave = view.findViewById(R.id.save_button)
        // The lateinit views are assigned above, before any listener or observer that may read
        // them is attached.
        editLastName.setOnEditorActionListener(FragmentEditorActionListener(this, 4))
        buttonSave.setOnClickListener(ClickDispatcher2(this, 7))
        editFirstName.addTextChangedListener(NameFieldWatcher(0, this))
        editLastName.addTextChangedListener(NameFieldWatcher(1, this))

        // Observe state
        viewModel.isChanged.observe(viewLifecycleOwner, ProfileObserver2(0, this))
        // These observers are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed and registered afresh on the next onCreateView. This avoids duplicate
        // callbacks after a back-stack return.
        viewModel.isEditing.observe(viewLifecycleOwner, ProfileObserver2(1, this))
        viewModel.notifyEnabled.observe(viewLifecycleOwner, ProfileObserver2(2, this))
        viewModel.firstName.observe(viewLifecycleOwner, ProfileObserver2(3, this))
        viewModel.isSaved.observe(viewLifecycleOwner, ProfileObserver2(4, this))

        // Устанавливаем режим действий для Toolbar
        setHasOptionsMenu(true)

        return view
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // Cloning with the wrapper gives every view inflated for this fragment the wrapped context
        // rather than the bare activity.
        return layoutInflater.cloneInContext(FragmentContextWrapper(layoutInflater, this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result = super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            try {
                // If no view has focus, currentFocus!! throws and the empty catch skips hiding the
                // keyboard, so the back navigation below still runs.
                val manager = requireActivity().getSystemService("input_method") as InputMethodManager
                val currentFocus = requireActivity().currentFocus
                manager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    0
                )
            } catch (e: Exception) {
            }
            // requireParentFragment throws when the fragment is not nested, and the cast throws
            // unless the parent is a ProfileFragment.
            val parent = requireParentFragment()
            (parent as ProfileFragment).handleBackPress()
        }
        return result
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val fragmentContextWrapper = contextWrapper
        // Passes on the first attach because the wrapper is still null. It fails when a wrapper
        // from an earlier attach unwraps to a different activity.
        Preconditions.checkState(
            fragmentContextWrapper == null ||
                    ActivityComponentManager.unwrapContext(
                        fragmentContextWrapper
                    ) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initContextWrapper()
        if (!injected) {
            injected = true
            // The component must implement this fragment's injector
            generatedComponent() as MapCameraListener
        }
    }
}
