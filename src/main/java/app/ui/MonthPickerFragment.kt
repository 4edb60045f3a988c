/*
 * Shows a bottom sheet listing months in a RecyclerView, backed by a SelectionAdapter built from
 * the constructor's month list and display mode. It keeps its own context wrapper and injection
 * flag next to those of its base class. Its getContext and both onAttach overloads prepare this
 * wrapper before inject runs. Item selections from the adapter go to a MultiActionCallback bound
 * to this fragment.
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
import app.cardlist.SelectionAdapter
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import dagger.hilt.internal.Preconditions
import ru.cyvezo.transport.R

class MonthPickerFragment(
    private val months: ArrayList<Int>,
    private val displayMode: Int,
    sheetStyle: Int
) : BottomSheetBaseDialogFragment(sheetStyle, false) {

    /**
     * Not assigned within this class, so callers set it.
     */
    var monthsListener: MonthSelectedListener? = null
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SelectionAdapter

    private var componentContext4: FragmentContextWrapper? = null
    private var injected = false

    private fun injectContext2() {
        if (componentContext4 == null) {
            val context = super.getContext()
            componentContext4 = FragmentContextWrapper(context, this)
            injected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * Returns this class's wrapper, not the base class's, whenever a host context exists or the
     * wrapper was injected.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !injected) {
            return null
        } else {
            injectContext2()
            return componentContext4
        }
    }

    private var hasInjected = false
    /**
     * Replaces the base inject without calling super and guards with its own flag, so it runs at
     * most once even with both onAttach overloads. The cast throws if the component is not a
     * MapLayerListener.
     */
    override fun inject() {
        if (!hasInjected) {
            hasInjected = true
            generatedComponent() as MapLayerListener
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectContext2()
        inject()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_month_pick, container, false)

        // root is not declared here, so this assigns the inherited property.
        root = view.findViewById(R.id.cd_rv_root)

        // requireContext returns the wrapper from the overridden getContext, so the adapter is
        // built with it.
        adapter = SelectionAdapter(displayMode, requireContext(), months)

        recyclerView = view.findViewById(R.id.rv_month_list)
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView.setAdapter(adapter)

        adapter.onItemSelected = MultiActionCallback(this, 13)

        return view
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(FragmentContextWrapper(layoutInflater, this))
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext4
        Preconditions.checkState(
            wrapper == null || ActivityComponentManager.unwrapContext(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        injectContext2()
        inject()
    }
}
