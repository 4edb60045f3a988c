/*
 * Shows the FAQ list in a RecyclerView and offers a support button that switches tabs through a
 * fragment-scoped model. The list is fed by an activity-scoped FaqViewModel, which starts loading
 * when the fragment attaches. onCreateView sets up observers bound to the view lifecycle. They
 * push expanded rows, items and loading state into the adapter and swap between the list and an
 * empty view.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardlist.MainListAdapter
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.FaqFragmentViewModel
import ru.cyvezo.transport.fragment.FaqViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel

class FaqFragment(val argument: Int? = null) : BaseInjectedFragment() {

    val faqFragmentModel by viewModels<FaqFragmentViewModel>()

    /**
     * Activity-scoped models are shared by all fragments of the same activity, so the FAQ data
     * loaded here outlives this fragment's view.
     */
    val servicesModel by activityViewModels<ServicesViewModel>()

    val faqModel by activityViewModels<FaqViewModel>()

    lateinit var faqList: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    lateinit var adapter: MainListAdapter
    lateinit var supportButton: Button
    lateinit var emptyView: View
    var initialized = false
    /** Set once the FAQ list has loaded, so the list may scroll to [argument]. */
    var loaded = false
    /** The line under the support button; shown and hidden with it. */
    val buttonSupportDivider: View get() = requireView().findViewById(R.id.buttonFaqSupportDivider)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Loading starts here, not in onCreateView, because by now the host activity is attached
        // and the activity-scoped model can be reached.
        faqModel.loadFaq()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_faq, container, false)

        supportButton = root.findViewById(R.id.buttonFaqSupport)
        emptyView = root.findViewById(R.id.faqEmptyView)

        supportButton.setOnClickListener {
            faqFragmentModel.selectTab(MainTabs.SUPPORT.ordinal)
        }

        faqList = root.findViewById(R.id.faqListRecyclerView)

        // The adapter starts from the current services snapshot, or from an empty list if that
        // value is null; the faqs observer later replaces its items.
        adapter = MainListAdapter(servicesModel.services.value ?: emptyList<Any?>())
        layoutManager = LinearLayoutManager(requireContext())
        faqList.layoutManager = layoutManager
        faqList.adapter = adapter

        faqModel.expandedFaqs.observe(viewLifecycleOwner) {
            adapter.externalExpanded = it.toIntArray()
            adapter.notifyDataSetChanged()
        }
        faqModel.faqs.observe(viewLifecycleOwner) { items ->
            adapter.items = items
            adapter.notifyDataSetChanged()

            if (items.isEmpty()) {
                emptyView.visibility = View.VISIBLE
                faqList.visibility = View.GONE
            } else {
                emptyView.visibility = View.GONE
                faqList.visibility = View.VISIBLE
            }
        }
        faqModel.isLoading.observe(viewLifecycleOwner) { newState ->
            if (newState == true) {
                // endCount is 1 only when isLoading is exactly true; false and null both give 0.
                adapter.endCount = 1
            } else {
                adapter.endCount = 0
            }
        }
        faqFragmentModel.supportVisibility.observe(viewLifecycleOwner, SupportObserver(this, 3))
        faqFragmentModel.selectedTab.observe(viewLifecycleOwner) {
            // Selecting the FAQ tab clears initialized; other tab values leave it as it is.
            if (it == MainTabs.FAQ.ordinal) {
                initialized = false
            }
        }
        setHasOptionsMenu(true)

        return root
    }
}
