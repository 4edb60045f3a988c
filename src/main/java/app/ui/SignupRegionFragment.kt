/*
 * Renders the sign-up region screen. It inflates the layout and, when
 * NativeFeatureFlag.needsKeyReset and AppState.isRegistered both hold, swaps in the phase 3 title
 * and tip. It wires both region controls to RegionClickListener. SignupObserver4 observes the
 * region map model's selected name, map loading and region loading. Both view models are built
 * lazily by ViewModelLazy: the signup model through one owner resolved once by lazy, and the
 * region map model from the activity's store, factory and extras. The logo image and its width
 * percent come from NativeFeatureFlag for a given logo state.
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
import app.analytics2.AppState
import app.analytics2.SecureSettings as NativeFeatureFlag
import androidx.lifecycle.ViewModelLazy
import kotlin.LazyThreadSafetyMode as LazyMode
import app.lambdas.IndexedLambda as KotlinFactory
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.fragment.SignupRegionFragmentViewModel

class SignupRegionFragment : InjectableFragment(5) {
    lateinit var rootView: View
    lateinit var titleText: TextView
    /** The text that shows the chosen region's name. */
    val currentName: TextView get() = selectedRegionText
    lateinit var descriptionText: TextView
    lateinit var logoImage: ImageView
    lateinit var selectedRegionText: TextView
    var listAdapter: RegionBottomSheetFragment? = null
    var childManager: FragmentManager? = null

    val signupViewModelLazy: ViewModelLazy<SignupRegionFragmentViewModel>
    val regionMapViewModelLazy: ViewModelLazy<RegionMapViewModel>

    init {
        // With LazyMode.NONE there is no locking; the owner is resolved on first access and then
        // shared by the three suppliers below.
        val ownerLazy = lazy(
            LazyMode.NONE,
            KotlinFactory(RequireActivityAccessor(this, 3), 5)
        )
        signupViewModelLazy = ViewModelLazy(
            SignupRegionFragmentViewModel::class,
            LazyOwnerAccessor(ownerLazy, 20),
            CreationExtrasLambda(25, this, ownerLazy) as () -> androidx.lifecycle.ViewModelProvider.Factory,
            LazyOwnerAccessor(ownerLazy, 21)
        )
        // The model is created on the first read of regionMapViewModel, using the store, factory
        // and extras suppliers passed here.
        regionMapViewModelLazy = ViewModelLazy(
            RegionMapViewModel::class,
            RequireActivityAccessor(this, 0) as () -> androidx.lifecycle.ViewModelStore,
            RequireActivityAccessor(this, 2) as () -> androidx.lifecycle.ViewModelProvider.Factory,
            RequireActivityAccessor(this, 1) as () -> androidx.lifecycle.viewmodel.CreationExtras
        )
    }

    var _fristRun = true
    var _prevLogoState = -1

    // The state above and the signup model under the names the screen's observers use.
    var firstRun: Boolean
        get() = _fristRun
        set(value) { _fristRun = value }
    val lastLogoState: Int get() = _prevLogoState
    val model: SignupRegionFragmentViewModel get() = signupViewModelLazy.value

    val regionMapViewModel: RegionMapViewModel
        get() = regionMapViewModelLazy.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        childManager = childFragmentManager
        val view = inflater.inflate(R.layout.fragment_signup_region, container, false)
        // After inflate with attachToRoot false the view has no parent yet, so rootView is the
        // inflated view itself.
        rootView = view.rootView
        titleText = view.findViewById(R.id.title2)
        descriptionText = view.findViewById(R.id.signup_tip)
        logoImage = view.findViewById(R.id.logo_view_big)
        if (NativeFeatureFlag.needsKeyReset() && AppState.isRegistered) {
            titleText.setText(getString(R.string.signup_phase3_title))
            descriptionText.setText(getString(R.string.signup_phase3_tip))
        }
        // Codes 0 and 1 let the one listener class tell the depart-select area from the region
        // button.
        view.findViewById<ConstraintLayout>(R.id.phase2_depart_select_btn).setOnClickListener(RegionClickListener(this, 0))
        view.findViewById<Button>(R.id.regionBtn).setOnClickListener(RegionClickListener(this, 1))
        selectedRegionText = view.findViewById(R.id.selected_region_name_text)
        // Observers are bound to viewLifecycleOwner, so they stop receiving updates once the view
        // is destroyed even if the fragment lives on.
        regionMapViewModel.selectedRegionName.observe(viewLifecycleOwner, SignupObserver4(this, 0))
        regionMapViewModel.mapsLoaded.observe(viewLifecycleOwner, SignupObserver4(this, 1))
        regionMapViewModel.isRegionLoading.observe(viewLifecycleOwner, SignupObserver4(this, 2))
        applyLogoSize(AppState.getLogoState1())
        return view
    }

    fun applyLogoSize(state: Int) {
        // The drawable id and the width percent are looked up for the same state, so image and
        // size match.
        val imgId = NativeFeatureFlag.getDrawableId(4, "logo_registration_big", state, false)
        logoImage.setImageResource(imgId)
        val logoWidthPercent = NativeFeatureFlag.getDimensionFloat("signupBigLogoWidthPercent", state)
        val params = logoImage.layoutParams
        (params as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = logoWidthPercent
        logoImage.requestLayout()
    }
}
