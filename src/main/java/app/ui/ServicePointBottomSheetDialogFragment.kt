/*
 * Bottom sheet that describes one map tag: its distance from the given location, name, working
 * status, address and description. Below these it lists the tag's displayed features, grouped
 * under headings. Everything is looked up and filled in onCreateView. Features are matched to the
 * tag by id and kept only when their display flag is set. Headings follow the order of the groups
 * list.
 */
package app.ui

import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.compat.ActivityLauncher
import app.analytics2.AppUtils
import app.core.AppHelper
import fonts.FontLoader
import dagger.hilt.android.AndroidEntryPoint
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.api.models.map.MapGroup
import ru.cyvezo.transport.api.models.map.MapTag

/**
 * All content comes from the constructor arguments. The lateinit views are assigned in
 * onCreateView, so they must not be read before it runs.
 */
@AndroidEntryPoint
class ServicePointBottomSheetDialogFragment(
    val tag: MapTag,
    private val features: List<MapFeature>,
    private val groups: List<MapGroup>,
    val location: Location?,
    dialogSize: Int,
) : BottomSheetBaseDialogFragment(dialogSize, true) {
    public lateinit var distText: TextView;
    public lateinit var name: TextView;
    public lateinit var notWorking: TextView;
    public lateinit var address: TextView;
    public lateinit var description: TextView;
    public lateinit var dividerDescription: View;
    public lateinit var featuresList: LinearLayout;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.stands_bottom_sheet_layout, container, false)
        val topLay: View
        topLay = root.findViewById(R.id.stands_bottom_sheet_top)
        val descLay = root.findViewById<LinearLayout>(R.id.stands_bottom_sheet_dist_layout)
        distText = root.findViewById<TextView>(R.id.stands_bottom_sheet_dist_textview)
        val distImage = root.findViewById<ImageView>(R.id.stands_bottom_sheet_dist_imageView)
        distImage.setOnClickListener { dismiss() }
        // Without a location, the distance text is hidden, but the close image still works.
        if (location == null) {
            distText.visibility = View.GONE
        } else {
            // A Location with an empty provider name holds the tag's coordinates, so
            // formatDistance can compare two Location objects.
            val l2 = Location("")
            l2.latitude = tag.lat
            l2.longitude = tag.lng
            distText.text =
                AppUtils.formatDistance(
                    location,
                    l2,
                    requireActivity()
                )
        }
        name = root.findViewById(R.id.stands_bottom_sheet_name_textview)
        notWorking = root.findViewById(R.id.stands_bottom_sheet_notworking_textview)
        address = root.findViewById(R.id.stands_bottom_sheet_address_textview)
        description = root.findViewById(R.id.stands_bottom_sheet_description_textview)
        dividerDescription = root.findViewById(R.id.stands_bottom_sheet_description_divider)
        featuresList = root.findViewById(R.id.stands_bottom_sheet_flist)
        // The base class's root is set to the inner view with id root, not to the inflated layout
        // that is returned.
        this.root = root.findViewById(R.id.root)
        name.text = tag.name
        // The not-working label shows only when tag.status is false.
        notWorking.visibility = if (tag.status) View.GONE else View.VISIBLE
        address.text = tag.address
        // A null or empty description hides both the text and its divider.
        if (tag.description.isNullOrEmpty()) {
            description.visibility = View.GONE
            dividerDescription.visibility = View.GONE
        } else {
            description.text = tag.description
        }

        /* Set features */
        for (group in groups) {
            val groupId: Int = group.id
            val tagFeatures: List<Int> = tag.features
            // Recomputed for each group. tag.features holds feature ids, and features whose
            // display flag is false are never listed.
            val pointFeatures = features.filter { ft -> tagFeatures.contains(ft.id) }.filter { f -> f.display }
            val filteredFeatures = pointFeatures.filter { f -> f.group == groupId }
            // A group with no matching features gets no heading.
            if (filteredFeatures.isEmpty())
                continue
            // Headings and feature rows are built in code, each with its own size, color and font,
            // and the heading adds 10 dp of top padding.
            val groupTextView = TextView(getActivity())

            groupTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.stands_bottom_sheet_groupname_textsize)
            )
            groupTextView.setTextColor(
                ActivityLauncher.getColor(
                    AppHelper.getAppContext(),
                    R.color.copetencents_text
                )
            )
            groupTextView.typeface =
                FontLoader.loadFont(AppHelper.getAppContext(), R.font.ral)
            groupTextView.text = group.name
            groupTextView.setPadding(0, AppUtils.dpToPx(10), 0, 0)
            featuresList.addView(groupTextView)

            // Each feature row is added straight after its group heading, in the filtered order.
            for (f in filteredFeatures) {
                val featureTextView = TextView(getActivity())
                featureTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.stands_bottom_sheet_feature_textsize)
                )
                featureTextView.setTextColor(
                    ActivityLauncher.getColor(
                        AppHelper.getAppContext(),
                        R.color.primaryText
                    )
                )
                featureTextView.typeface = FontLoader.loadFont(
                    AppHelper.getAppContext(),
                    R.font.ral
                )
                featureTextView.text = f.name
                featuresList.addView(featureTextView)
            }
        }
        // If no feature was added, the divider is hidden even when a description is shown.
        if (featuresList.childCount < 1) {
            dividerDescription.visibility = View.GONE
        }
        // Sets the background dim to 0.2. If there is no dialog, nothing changes.
        dialog?.window?.setDimAmount(0.2f)
        return root
    }

    companion object {
        const val TAG = "ServicePointBottomSheetDialogFragment"
    }
}
