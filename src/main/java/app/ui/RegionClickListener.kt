/*
 * Handles clicks for SignupRegionFragment in two modes. Mode 0 opens a region bottom sheet, and
 * any other mode reselects a remembered region in the view model. Both read the fragment's
 * _prevLogoState first and fall back to the view model's selectedRegionId.
 */
package app.ui

import android.view.View

class RegionClickListener(
    val fragment: SignupRegionFragment,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // A sheet that is still visible is dismissed first, so two never stack; the new
                // sheet then replaces the listAdapter reference.
                fragment.listAdapter?.takeIf { it.isVisible }?.dismiss()
                val list = fragment.regionMapViewModel.regionItems.value.orEmpty()
                // A non-negative _prevLogoState wins; otherwise the current selection is used, or
                // -1 when there is none.
                val sel = if (fragment._prevLogoState >= 0) fragment._prevLogoState
                          else fragment.regionMapViewModel.selectedRegionId.value ?: -1
                fragment.listAdapter = RegionBottomSheetFragment(list, sel, fragment.rootView.height).apply {
                    viewState = MultiActionCallback(fragment, 12)
                }
                fragment.listAdapter?.show(fragment.parentFragmentManager, "RegionBottomSheetDialogFragment")
            }
            else -> {
                // The first click caches the current selection, so later clicks reselect that
                // region; e.g. selectedRegionId 7 caches 7, while -1 skips selection.
                if (fragment._prevLogoState < 0) {
                    fragment._prevLogoState = fragment.regionMapViewModel.selectedRegionId.value ?: -1
                }
                val id = fragment._prevLogoState
                if (id >= 0) {
                    val item = fragment.regionMapViewModel.regionItems.value.orEmpty().firstOrNull { it.id == id }
                    item?.let { fragment.regionMapViewModel.selectRegion(it) }
                }
            }
        }
    }
}
