/*
 * Shows the given themes as a selectable list in a RecyclerView and reports the picked row,
 * wrapping its Context and layout inflater in FragmentContextWrapper as Hilt fragments do.
 * ensureComponent creates the wrapper once, on whichever onAttach or getContext call comes first,
 * and inject runs once after it. Selection first goes to a MultiActionCallback set in
 * onCreateView. If setCallback was called beforehand, onViewCreated replaces that listener with
 * one that forwards to componentHolder and the Callback.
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
import ru.cyvezo.transport.api.models.feedback.FeedbackCardItem
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.internal.Preconditions
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import kotlin.jvm.internal.Intrinsics

class ThemeListFragment(
    type: Int,
    private val title: String?,
    private val themes: List<Any>,
) : BaseCardListFragment(type, false) {

    private var contextWrapper: FragmentContextWrapper? = null
    private var injected: Boolean = false
    private var contextAvailable: Boolean = false

    /**
     * Before attachment this returns null unless an earlier ensureComponent set contextAvailable;
     * otherwise it builds the wrapper on demand and returns it.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !contextAvailable) {
            return null
        }
        ensureComponent()
        return contextWrapper
    }

    override fun inject() {
        // The injected flag makes the component lookup happen once, even though both onAttach
        // overloads call inject.
        if (!injected) {
            injected = true
            (generatedComponent() as MarkerContract15)
        }
    }

    private fun ensureComponent() {
        if (contextWrapper == null) {
            contextWrapper = FragmentContextWrapper(super.getContext(), this)
            contextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponent()
        inject()
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CardSelectorAdapter

    var componentHolder: SelectionCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(0x7F0D0051, container, false)
        setRoot(view.findViewById(0x7F0A01E5))

        // Each theme is shown by its number if it is a FeedbackCardItem and by toString otherwise;
        // a null title becomes an empty string.
        adapter = CardSelectorAdapter(themes.map { (it as? FeedbackCardItem)?.number ?: it.toString() }, title ?: "")
        recyclerView = view.findViewById(0x7F0A0477)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        adapter.selectionListener = MultiActionCallback(this, 4)

        return view
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = this.contextWrapper
        // A wrapper left from an earlier attach must unwrap to this same activity, or the state
        // check fails.
        Preconditions.checkState(
            contextWrapper == null || ActivityComponentManager.unwrapContext(contextWrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponent()
        inject()
    }

    // ───── the feedback form's use: a picked row reported as (id, title)

    /** Receives the picked row; both arguments are the row's text. */
    interface Callback {
        fun onSelected(id: String, title: String)
    }

    private var selectedCallback: Callback? = null
    private var selectedTitle: String? = null

    /**
     * Must be called before onViewCreated, because the callback is read only there.
     */
    fun setCallback(callback: Callback) {
        selectedCallback = callback
    }

    /** Remembers the picked title (the sheet closes right after). */
    fun setSelectedItem(title: String) {
        selectedTitle = title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val callback = selectedCallback ?: return
        // Each selected value goes to componentHolder, if set, and then to the callback as both id
        // and title.
        adapter.selectionListener = { value ->
            componentHolder?.invoke(value)
            callback.onSelected(value, value)
        }
    }
}
