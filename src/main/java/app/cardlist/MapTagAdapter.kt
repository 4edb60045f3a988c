/*
 * Shows map tags as rows with name, status, address, description, feature groups and distance from
 * the user. setData replaces tags, features, groups and location together; when a location is
 * given, it sorts the tags nearest first with DistanceComparator. applyLocation runs that sort
 * only when the first location arrives. Each bind rebuilds the row's group section from the
 * features and groups lists, and expandedTags decides whether that section is open. Clicks go to
 * MapTagClickListener and MapTagActionListener with this adapter, the holder and an action code.
 */
package app.cardlist

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Logger2
import app.callbacks.SelectionCallback
import androidx.core.content.ContextCompat as ColorCompat
import app.core.AppHelper
import androidx.core.content.res.ResourcesCompat as FontHelper
import app.review.ReviewUtils
import java.util.Collections
import ru.cyvezo.transport.R
import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.api.models.map.MapGroup
import ru.cyvezo.transport.api.models.map.MapTag

class MapTagAdapter(val activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is the same list object the caller passed to setData, so the distance sort reorders the
     * caller's list as well.
     */
    var tags: List<MapTag> = ArrayList()

    /**
     * Stays null until a location arrives. While it is null, rows hide the distance and no sort
     * runs, which the comparator needs because it dereferences this with !!.
     */
    var userLocation: Location? = null
    fun setData(
        data: List<MapTag>,
        dataFeatures: List<MapFeature>,
        dataGroups: List<MapGroup>,
        location: Location?
    ) {
        this.tags = data
        this.features = dataFeatures
        this.userLocation = location
        this.groups = dataGroups
        if (location != null) {
            // The sort works in place. Any exception, for example from a list that can't be
            // modified, is dropped and the given order is kept.
            try {
                Collections.sort(data, DistanceComparator(this))
            } catch (ignored: Exception) {
            }
        }
        // Redraws even when no sort ran, since tags, features, groups and location were all
        // replaced.
        notifyDataSetChanged()
    }

    var features: List<MapFeature> = ArrayList()
    /**
     * Holds the tags whose feature groups are open. Binding matches with ==, so MapTag equality
     * decides which rows count as expanded.
     */
    val expandedTags = ArrayList<MapTag>()
    var groups: List<MapGroup> = ArrayList()

    var selectionListener: SelectionCallback? = null

    /**
     * Takes only the first non-null location, and only while none is stored. Later locations are
     * ignored, so order and distances keep that first fix until setData passes a new location.
     */
    fun applyLocation(location: Location?) {
        if (this.userLocation == null && location != null) {
            this.userLocation = location
            try {
                Collections.sort(tags, DistanceComparator(this))
            } catch (ignored: Exception) {
            }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return this.tags.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val tagHolder = holder as MapTagViewHolder
        val mapTag = this.tags[i]
        val nameView = tagHolder.nameView
        nameView.text = mapTag.name

        tagHolder.statusView.visibility = if (mapTag.status) View.GONE else View.VISIBLE

        val addressView = tagHolder.addressView
        addressView.text = mapTag.address

        val description = mapTag.description
        val descriptionView = tagHolder.descriptionView
        if (description != null && description.length != 0) {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = mapTag.description
        } else {
            descriptionView.visibility = View.GONE
        }

        val groupsContainer = tagHolder.groupsContainer
        // Holders are recycled, so views built for a previous tag must be cleared before the
        // groups are added again.
        groupsContainer.removeAllViews()
        var index = 0
        val iterator = this.groups.iterator()
        while (iterator.hasNext()) {
            val nextIndex = index + 1
            val mapGroup = iterator.next()
            val id = mapGroup.id
            val tagFeatures = mapTag.features
            val groupFeatures = ArrayList<MapFeature>()
            val shownFeatures = ArrayList<MapFeature>()
            // Keeps the tag's features whose display flag is set, then narrows them to this
            // group's id. For example, with tag features [1, 2], feature 1 in group A and feature
            // 2 not displayed, group A lists feature 1 and group B adds nothing.
            for (mapFeature in this.features) {
                if (tagFeatures.contains(mapFeature.id) && mapFeature.display) {
                    shownFeatures.add(mapFeature)
                }
            }
            for (mapFeature in shownFeatures) {
                if (mapFeature.group == id) {
                    groupFeatures.add(mapFeature)
                }
            }
            if (!groupFeatures.isEmpty()) {
                val groupTitleView = TextView(this.activity)
                // Unit 0 is pixels, which matches getDimension, since it already returns pixels.
                groupTitleView.setTextSize(0, this.activity.resources.getDimension(R.dimen.small_text))
                groupTitleView.setTextColor(ColorCompat.getColor(AppHelper.getAppContext(), R.color.category_color))
                groupTitleView.typeface =
                    FontHelper.getFont(AppHelper.getAppContext(), R.font.futura_now_medium)
                groupTitleView.text = mapGroup.name
                var topPadding = 0
                // The padding depends on the group's position in groups, not on how many titles
                // were drawn. If group A is empty for this tag, group B's title still counts as
                // the second and gets 10 dp on top.
                if (index != 0) {
                    topPadding = Logger2.dp(10)
                }
                groupTitleView.setPadding(0, topPadding, 0, 0)
                groupsContainer.addView(groupTitleView)
                for (mapFeature in groupFeatures) {
                    val featureView = TextView(this.activity)
                    featureView.setTextSize(0, this.activity.resources.getDimension(R.dimen.extra_small_text))
                    featureView.setTextColor(ColorCompat.getColor(AppHelper.getAppContext(), R.color.status))
                    featureView.typeface = FontHelper.getFont(AppHelper.getAppContext(), R.font.futura_now_medium)
                    featureView.text = mapFeature.name
                    groupsContainer.addView(featureView)
                }
            }
            index = nextIndex
        }
        val userLocation = this.userLocation
        val distanceView = tagHolder.distanceView
        if (userLocation == null) {
            distanceView.visibility = View.GONE
        } else {
            val location = Location("")
            location.latitude = mapTag.lat
            location.longitude = mapTag.lng
            distanceView.visibility = View.VISIBLE
            distanceView.text = Logger2.formatDistance(userLocation, location, this.activity)
        }

        // Click listeners are rebuilt on each bind so they carry the tag now shown in this holder.
        // The icon gets code 0 and the name gets code 1.
        val clickListener = MapTagClickListener(tagHolder, this, mapTag, 0)
        val iconView = tagHolder.iconView
        iconView.setOnClickListener(clickListener)

        val nameClickListener = MapTagClickListener(tagHolder, this, mapTag, 1)
        nameView.setOnClickListener(nameClickListener)

        // Expanded rows show the groups with an up arrow. Other rows hide them with a down arrow.
        if (this.expandedTags.any { it == mapTag }) {
            groupsContainer.visibility = View.VISIBLE
            iconView.setImageDrawable(
                ReviewUtils.getDrawableForId(
                    AppHelper.getAppContext(), R.drawable.ic_arrow_up
                )
            )
        } else {
            groupsContainer.visibility = View.GONE
            iconView.setImageDrawable(
                ReviewUtils.getDrawableForId(
                    AppHelper.getAppContext(), R.drawable.ic_arrow_down
                )
            )
            val collapsedDescription = mapTag.description
            if (collapsedDescription != null && collapsedDescription.length != 0) {
                descriptionView.text = mapTag.description
            } else {
                descriptionView.visibility = View.GONE
            }
        }
        iconView.visibility = View.VISIBLE
        // With no groups drawn there is nothing to expand, so the icon is hidden while keeping its
        // space.
        if (groupsContainer.childCount == 0) {
            iconView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_map_item_one, viewGroup, false)
        val mapTagViewHolder = MapTagViewHolder(view)
        mapTagViewHolder.nameView = view.findViewById<TextView>(R.id.name)
        mapTagViewHolder.iconView = view.findViewById<ImageView>(R.id.map_tag_icon)
        mapTagViewHolder.statusView = view.findViewById<TextView>(R.id.status)
        mapTagViewHolder.addressView = view.findViewById<TextView>(R.id.address)

        val routeView: TextView = view.findViewById(R.id.route)
        val distanceView: TextView = view.findViewById(R.id.distance)
        mapTagViewHolder.distanceView = distanceView
        mapTagViewHolder.descriptionView = view.findViewById<TextView>(R.id.description)
        mapTagViewHolder.groupsContainer = view.findViewById<LinearLayout>(R.id.groups_container)

        // These listeners are set once per holder and receive the holder rather than a tag, unlike
        // the per-bind listeners. The route view uses code 0 and the distance view uses code 1.
        val clickListener = MapTagActionListener(this, mapTagViewHolder, 0)
        routeView.setOnClickListener(clickListener)
        val distanceClickListener = MapTagActionListener(this, mapTagViewHolder, 1)
        distanceView.setOnClickListener(distanceClickListener)

        return mapTagViewHolder
    }
}
