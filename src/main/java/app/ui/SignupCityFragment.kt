/*
 * Builds the signup city-choice screen in onCreateView. It inflates the layout and sets the logo's
 * image and width percent from SecureSettings, which is imported as ResourceProvider. It wires the
 * city selector and the next button to CityPickClickListener with modes 0 and 1. It then
 * subscribes FragmentObserver instances 0, 1 and 2 to mapName, mapsError and isRegionLoading of
 * the activity-scoped RegionMapViewModel. Listeners and observers get this fragment, so they rely
 * on the lateinit views being assigned here.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.analytics2.SecureSettings as ResourceProvider
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.SignupCityFragmentViewModel

class SignupCityFragment : InjectableFragment(1) {
    val homeCityElevationHolder: SignupCityFragmentViewModel by viewModels()
    /**
     * The view model is scoped to the activity, so fragments of the same activity that ask for it
     * share one instance. It is read through regionMapViewModel at the end of the class.
     */
    val regionMapViewModelDelegate = activityViewModels<RegionMapViewModel>()

    lateinit var rootView: View
    var adapter: CityBottomSheet? = null
    lateinit var logo: ImageView
    lateinit var title: TextView
    /** The text that shows the chosen city's name. */
    val currentName: TextView get() = title
    var childFragmentManager2: FragmentManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        childFragmentManager2 = childFragmentManager

        val root = inflater.inflate(R.layout.fragment_signup_city, container, false)
        // An inflated view that is not yet attached is its own root view, so this holds the
        // inflated layout.
        rootView = root.rootView

        logo = root.findViewById(R.id.logo)
        logo.setImageResource(
            ResourceProvider.getDrawableId(
                6,
                "logo_registration_big",
                null,
                false,
            )
        )

        // Процент ширины логотипа
        (logo.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth =
            ResourceProvider.getDimensionFloat("signupBigLogoWidthPercent", null)
        // requestLayout makes the changed percent width take effect on the next layout pass.
        logo.requestLayout()
        // Клики
        lateinit var citySelector: ConstraintLayout
        citySelector = root.findViewById(R.id.constraint)
        citySelector.setOnClickListener(
            CityPickClickListener(0, this)
        )
        lateinit var buttonNext: Button
        buttonNext = root.findViewById(R.id.btn2)
        buttonNext.setOnClickListener(
            CityPickClickListener(1, this)
        )
        // title is set before the observers are registered, and currentName returns this same
        // view.
        title = root.findViewById(R.id.text)

        regionMapViewModel.mapName.observe(
            viewLifecycleOwner,
            FragmentObserver(this, 0)
        )
        regionMapViewModel.mapsError.observe(
            viewLifecycleOwner,
            FragmentObserver(this, 1)
        )
        regionMapViewModel.isRegionLoading.observe(
            viewLifecycleOwner,
            FragmentObserver(this, 2)
        )
        return root
    }

    /**
     * The first read creates or fetches the activity's view model, so it must come after the
     * fragment is attached.
     */
    val regionMapViewModel: RegionMapViewModel
        get() = regionMapViewModelDelegate.value
}
