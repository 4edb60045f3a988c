/*
 * Shows one TripItem's details in a bottom sheet: onCreateView binds the text and icon views, then
 * fills them from the trip, choosing texts, icons and visibility from its unit, transport, tariff,
 * terminal, operator and division. The fragment also wraps its context in a FragmentContextWrapper
 * created once, which getContext returns and the layout inflater is cloned with. Either onAttach
 * overload builds that wrapper first and then runs inject, which the injected flag limits to a
 * single run.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import dagger.hilt.internal.Preconditions
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import app.hilt.FragmentContextWrapper
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.trip.TripItem

class TripItemFragment(val trip: TripItem, layoutRes: Int) : BottomSheetBaseDialogFragment(
    layoutRes, true
) {
    
    /**
     * Created once by initComponentManager; getContext hands it out and onAttach(Activity) checks
     * it.
     */
    var componentManager9: FragmentContextWrapper? = null
    /**
     * Guards inject so it runs only once even though both onAttach overloads call it.
     */
    var injected = false
    /**
     * Holds the Boolean from i_2.y on the base context; getContext returns null only when this is
     * false and no base context exists.
     */
    var contextSet = false
    lateinit var amountText: TextView
    lateinit var tripTariff: TextView
    lateinit var tripTariffTitle: TextView
    lateinit var tripTransport: TextView
    lateinit var tripTransportTitle: TextView
    lateinit var tripTerminal: TextView
    lateinit var tripTerminalTitle: TextView
    lateinit var tripRoute: TextView
    lateinit var tripOperator: TextView
    lateinit var tripTime: TextView
    lateinit var routeNumber: TextView
    lateinit var transportIcon: ImageView
    
    override fun getContext(): Context? {
        if (super.getContext() == null && contextSet == false) return null
        else {
            // Otherwise the wrapper is built on demand, so callers receive the wrapper rather than
            // the base context.
            initComponentManager()
            return componentManager9
        }
    }
    
    override fun inject() {
        if (injected == false) {
            // The flag is set before the cast, so any repeat call returns at once.
            injected = true
            generatedComponent() as CardPreviewListener
        }
    }
    
    fun initComponentManager() {
        if (componentManager9 == null) {
            componentManager9 = FragmentContextWrapper(super.getContext(),
                this)
            contextSet = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }
    
    /**
     * Pattern #.## with US symbols prints a dot separator and at most two fraction digits,
     * dropping trailing zeros: 12350 / 100 = 123.5 prints 123.5.
     */
    val amountFormat = DecimalFormat(
        "#.##",
        DecimalFormatSymbols(Locale.US),
    )
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // The base class view is created but not returned; this method returns the trip layout
        // inflated below.
        with(super.onCreateView(inflater, container, savedInstanceState)
        ) {
            val view = inflater.inflate(
                R.layout.fragment_trip_item, container, false)
            
            // attach views
            transportIcon = view.findViewById(R.id.tripTransportIcon)
            routeNumber = view.findViewById(R.id.tripRouteNumber)
            tripTime = view.findViewById(R.id.tripTime)
            amountText = view.findViewById(R.id.tripTotalAmount)
            tripTariffTitle = view.findViewById(R.id.tripTariffTitle)
            tripTariff = view.findViewById(
                R.id.tripTariff)
            tripTransportTitle = view.findViewById(R.id.tripTransportTitle)
            tripTransport = view.findViewById(
                R.id.tripTransport)
            view.findViewById<TextView>(R.id.tripRouteTitle)
            tripRoute = view.findViewById(R.id.tripRoute)
            tripTerminalTitle = view.findViewById(R.id.tripTerminalTitle)
            tripTerminal = view.findViewById(
                R.id.tripTerminal)
            view.findViewById<TextView>(R.id.tripOperatorTitle)
            tripOperator = view.findViewById(R.id.tripOperator)
            
            // root, a base class property, is pointed at this layout's details container.
            root = view.findViewById(R.id.tripDetailsLayout)
            
            // set time
            tripTime.text = try {
                // Any parse or format failure leaves the time text empty instead of aborting view
                // creation.
                DateFormats.reformatDate(trip.time, SecureSettings.inputDateFormat(),
                    SecureSettings.outputDateFormat())
            }
            catch (e: Exception) {
                ""
            }
            
            // route
            routeNumber.text = String.format(
                getString(R.string.trip_route_format),
                trip.route,
            )
            
            // amount
            amountText.text = when (trip.unit) {
                // Unit 0 treats amount as hundredths, so 4550 shows 45.5 ₽; unit 2 shows zero and
                // any other unit shows the by-pass text.
                0 -> "${
                    amountFormat.format(trip.amount / 100f)
                } ₽"
                
                2 -> "0 ₽"
                
                else -> getString(R.string.trip_amount_by_pass)
            }
            
            // transport icon
            transportIcon.setImageResource(
                when (trip.transport) {
                    // Unlisted codes, including null, fall to the generic icon.
                    2, 6 -> R.drawable.ic_trip_trolleybus
                    3 -> R.drawable.ic_trip_tram
                    1 -> R.drawable.ic_trip_bus
                    7 -> R.drawable.ic_trip_minibus
                    4 -> R.drawable.ic_trip_metro
                    8 -> R.drawable.ic_trip_cable_car
                    else -> R.drawable.ic_trip_other
                },
            )
            
            // tariff
            if (trip.tariff.isNullOrEmpty() == false) {
                // The tariff row is revealed only for non-empty text; otherwise it keeps the
                // layout's own visibility.
                tripTariff.text = trip.tariff
                tripTariff.visibility = View.VISIBLE
                tripTariffTitle.visibility = View.VISIBLE
            }
            
            // transport
            if (trip.transport != null) {
                // Codes 1 to 8 show both rows with a label, any other non-null code hides them
                // with GONE, and null leaves them as the layout set them.
                tripTransport.visibility = View.VISIBLE
                tripTransportTitle.visibility = View.VISIBLE
                when (trip.transport) {
                    1 -> tripTransport.text = getString(R.string.trip_transport_bus)
                    2 -> tripTransport.text = getString(R.string.trip_transport_trolleybus)
                    3 -> tripTransport.text = getString(R.string.trip_transport_tram)
                    4 -> tripTransport.text = getString(R.string.trip_transport_metro)
                    5 -> tripTransport.text = getString(R.string.trip_transport_train)
                    6 -> tripTransport.text = getString(R.string.trip_transport_boat)
                    7 -> tripTransport.text = getString(R.string.trip_transport_minibus)
                    8 -> tripTransport.text = getString(R.string.trip_transport_cable_car)
                    else -> {
                        tripTransport.visibility = View.GONE
                        tripTransportTitle.visibility = View.GONE
                    }
                }
            }
            
            // route
            tripRoute.text = trip.route
            
            // terminal
            if (trip.terminal.isNullOrEmpty() == false) {
                // Same rule as tariff: the terminal row appears only for non-empty text.
                tripTerminal.text = trip.terminal
                tripTerminal.visibility = View.VISIBLE
                tripTerminalTitle.visibility = View.VISIBLE
            }
            
            // operator
            tripOperator.text = if (trip.operator.trim().isNotEmpty() &&
                trip.division.trim().isNotEmpty()) {
                "${trip.operator.trim()}:\n${
                    trip.division.trim()}"
            }
            else trip.division.trim().ifEmpty {
                // Both parts non-empty give operator, colon, newline, division; otherwise division
                // alone, or operator when division is blank, e.g. operator ' X ' with division ''
                // yields X.
                trip.operator.trim()
            }.toString()
            
            return view
        }
    }
    
    override fun onGetLayoutInflater(
        savedInstanceState: Bundle?,
    ): LayoutInflater {
        with(
            super.onGetLayoutInflater(savedInstanceState))
        {
            
            // Cloning the inflater with the wrapper makes views inflated through it see the
            // wrapped context instead of the activity.
            return cloneInContext(
                FragmentContextWrapper(
                    this,
                    this@TripItemFragment,
                )
            )
        }
    }
    
    
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = componentManager9
        // Throws IllegalStateException when a wrapper built for one activity meets a different
        // activity; the first attach passes because the wrapper is still null.
        Preconditions.checkState(
            (contextWrapper == null || app.hilt.ActivityComponentManager.unwrapContext(
                contextWrapper) === activity),
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initComponentManager()
        inject()
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unlike the Activity overload, this path skips the same-activity check.
        initComponentManager()
        inject()
    }
}
