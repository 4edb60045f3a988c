/*
 * Shows a bottom sheet of languages by passing the current language and the list to
 * CardSelectorAdapter, and connects the fragment to dependency injection by hand. The attach
 * callbacks create one FragmentContextWrapper and run inject once. After that, getContext and
 * onGetLayoutInflater hand out that wrapper instead of the base context. onCreateView needs the
 * constructor's arguments and installs a MultiActionCallback as the adapter's selection listener.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.CardSelectorAdapter
import dagger.hilt.internal.Preconditions
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import ru.cyvezo.transport.R

class LanguageBottomSheetFragment(
    resId: Int,
    val currentLanguage: String,
    val languages: ArrayList<String>
) : BottomSheetBaseDialogFragment(resId, false) {

    /** The fragment manager recreates fragments (rotation, process restore) through this one. */
    constructor() : this(0, "", ArrayList())

    /**
     * Created once by initComponent; onAttach(Activity) requires that any later attach brings the
     * same activity this wraps.
     */
    var componentContext: FragmentContextWrapper? = null
    var sheetCallback: LanguageSheetCallback? = null
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: CardSelectorAdapter
    /**
     * Set by initComponent from the base context. While it is true, getContext keeps returning the
     * wrapper even when the base context is null.
     */
    var contextReady = false
    /**
     * Guards inject so that both onAttach overloads together inject only once.
     */
    var injected = false

    /**
     * Returns null only when there is no base context and contextReady is false. Otherwise it
     * makes sure the wrapper exists and returns it.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextReady) {
            return null
        }
        initComponent()
        return componentContext
    }

    override fun inject() {
        if (injected) return
        injected = true
        (generatedComponent() as LanguageBottomSheetFragmentInjector).javaClass
    }

    fun initComponent() {
        if (componentContext == null) {
            componentContext = FragmentContextWrapper(super.getContext(), this)
            contextReady = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * If the base call dispatches to onAttach(Activity), as androidx Fragment does when hosted by
     * an activity, the two calls below are no-ops thanks to their guards.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponent()
        inject()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.layout_regional_settings_dialog, container, false)
        root = view.findViewById(R.id.root_region_settings)
        adapter = CardSelectorAdapter(currentLanguage, languages)
        recyclerView = view.findViewById(R.id.lstRegionSettings)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        recyclerView.adapter = adapter
        adapter.selectionListener = MultiActionCallback(this, 6)
        return view
    }

    /**
     * Cloning into a FragmentContextWrapper makes the views inflated by this fragment receive the
     * wrapper as their context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(
            FragmentContextWrapper(inflater, this)
        )
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        // Fails with the given message when a later attach brings a different activity than the
        // one the existing wrapper holds, because the wrapper is never rebuilt.
        Preconditions.checkState(
            wrapper == null || ActivityComponentManager.unwrapContext(wrapper) === activity,
            "onAttach called multiple times with different Context! " +
                "Hilt Fragments should not be retained."
        )
        initComponent()
        inject()
    }

    companion object {
        const val TAG: String = "LanguageBottomSheetDialogFragment"
    }
}
