/*
 * Shows a grid of services with a card banner button, and can open one ServiceItem when the view
 * is created. ServicesViewModel is resolved lazily through ViewModelOwnerProvider, with indexes 0,
 * 2 and 1 for the store, factory and creation extras producers. onCreateView registers observers
 * on the model's loading, services and service list LiveData. The card button stays hidden
 * whenever FeatureFlags.canUseCards() is false, both at creation and in showServices. When a
 * serviceItem was given, onCreateView passes it to openService after wiring the views; the no-arg
 * constructor leaves it null, so nothing is opened.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelLazy
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import app.cardlist.ServiceAdapter
import app.lambdas.IndexedLambda
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.fragment.ServicesFragmentViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel
import ru.cyvezo.transport.utils.DynamicGridView
import ru.cyvezo.transport.R

class ServiceDetailFragment(val serviceItem: ServiceItem?) : HiltBaseFragment2() {

    val servicesViewModel: ViewModelLazy<ServicesViewModel>

    init {
        // This owner lazy and class reference are created but never used
        lazy(LazyThreadSafetyMode.NONE, IndexedLambda(ViewModelOwnerProvider<Any>(this, 3), 29))
        ServicesFragmentViewModel::class
        // The view model is created on the first read of value, which happens in onCreateView.
        servicesViewModel = ViewModelLazy(
            ServicesViewModel::class,
            ViewModelOwnerProvider(this, 0),
            ViewModelOwnerProvider(this, 2),
            ViewModelOwnerProvider(this, 1)
        )
    }

    var adapter: ServiceAdapter? = null

    lateinit var goToCardButton: View

    lateinit var gridView: DynamicGridView

    constructor() : this(null)

    /** The service grid and the card banner button go while a service page covers them. */
    override fun hideServices() {
        gridView.visibility = View.GONE
        goToCardButton.visibility = View.GONE
    }

    /** Brings the grid back; the card banner button only where cards can be used, as in onCreateView. */
    override fun showServices() {
        gridView.visibility = View.VISIBLE
        if (FeatureFlags.canUseCards()) goToCardButton.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val content = inflater.inflate(R.layout.fragment_service_detail, container, false)
        // The button must be bound here before showServices or hideServices run, since both write
        // to it.
        goToCardButton = content.findViewById(R.id.button_go_to_card)
        goToCardButton.setOnClickListener(ClickDispatcher2(this, 10))
        // The banner title is looked up by resource name at runtime rather than through a compiled
        // id.
        content.findViewById<TextView>(R.id.services_title).text = this.getString(
            SecureSettings.getStringResId(requireContext(), "servicesTransportCardBannerTitle")
        )
        if (!FeatureFlags.canUseCards()) {
            goToCardButton.visibility = View.GONE
        }
        gridView = content.findViewById(R.id.services_grid)
        // Observers use viewLifecycleOwner, so they end with this view and a recreated view
        // registers new ones.
        servicesViewModel.value.let { viewModel ->
            viewModel.isLoading.observe(viewLifecycleOwner, ServicesObserver(this, 0))
            viewModel.services.observe(viewLifecycleOwner, ServicesObserver(this, 1))
            viewModel.serviceList.observe(viewLifecycleOwner, ServicesObserver(this, 2))
        }
        // Logs the url, or the text NULL when no item was given.
        AppUtils.logger.log("SERVICE_ONCREATE", serviceItem?.url ?: "NULL")
        this.setHasOptionsMenu(true)
        // With a null serviceItem the elvis returns the inflated view early, so openService is
        // called only with a real item.
        this.openService(serviceItem ?: return content)
        return content
    }
}
