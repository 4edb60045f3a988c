/*
 * Hosts the map in a FrameLayout, with the map delegate view as its first child and a watermark
 * image over it. Field initializers take a map delegate and a MapController from a DepsContainer
 * owned by this view. The compass, zoom and location views find this view by id and reach that
 * container through the internal depsContainer field. The watermark's corner and margins come from
 * the global logo config. Attaching creates the map when no state is saved and then resumes it,
 * and detaching pauses and destroys it, so the map's lifecycle follows window attachment.
 */
package ru.pelraro.maps.sdk.views

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import app.core.MapViewOptions
import app.state.MapState
import app.ui.MapEventHandler
import app.ui.map.MultiLambda
import app.ui.map.WatermarkParams

import ru.brisarex.geo.mapssdk.DepsContainer
import ru.brisarex.geo.mapssdk.IMapView
import ru.brisarex.geo.mapssdk.LogoConfig
import ru.brisarex.geo.mapssdk.mapGlobalConfig
import ru.brisarex.geo.mapssdk.map.MapController
import ru.pelraro.maps.sdk.R

class MapView : FrameLayout, IMapView {
    private var attributes: AttributeSet? = null
    /**
     * Each MapView has its own container, and the other views call its getters, so the controllers
     * they get belong to this map.
     */
    internal val depsContainer = DepsContainer()
    private var eventHandler: MapEventHandler? = null
    /**
     * This property initializer runs after the superclass constructor and before either
     * constructor body, so it runs before either body assigns attributes.
     */
    private val mapViewDelegate = depsContainer.getMapViewDelegate(
        context,
        attributes,
        MapViewOptions()
    )
    private val mapController: MapController = depsContainer.getMapController(mapViewDelegate)
    /** The map controller, under the name the ready-map callback reads. */
    internal val g: MapController get() = mapController

    private var savedState: MapState? = null

    /** The ready map once created ([j]) and the callback waiting for it ([i]); see MultiLambda. */
    var j: MapState? = null
    var i: ((MapState) -> Unit)? = null

    constructor(
        context: Context
    ) : super(context) {
        val logoView = attributes?.let {
            WatermarkView(context, it)
        }?: WatermarkView(context)

        // Added first so it is child 0, because CompassView, ZoomView and MyLocationButton read
        // getChildAt(0) as the MapViewDelegate; nothing may be inserted before it.
        addView(mapViewDelegate as View)
        val params = getWatermarkParams()
        val marginsLayoutParams = FrameLayout.LayoutParams(
            resources.getDimension(R.dimen.watermark_width).toInt(),
            resources.getDimension(R.dimen.watermark_height).toInt(),
            params.gravity
        ).apply {
            setMargins(params.left, params.top, params.right, params.bottom)
        }
        // Added after the map view so the watermark draws on top of it.
        addView(logoView, marginsLayoutParams)

        attributes = null
    }

    private fun getWatermarkParams(): WatermarkParams {

        val options = mapGlobalConfig.startOptions
        val logoConfig = options.logoConfig

        // Any alignment not listed falls back to bottom-end, the same as BottomRight.
        val gravity = when (logoConfig.logoAlignment) {
            LogoConfig.Alignment.BottomRight -> Gravity.END or Gravity.BOTTOM
            LogoConfig.Alignment.BottomLeft -> Gravity.START or Gravity.BOTTOM
            LogoConfig.Alignment.TopRight -> Gravity.END or Gravity.TOP
            LogoConfig.Alignment.TopLeft -> Gravity.START or Gravity.TOP
            else -> Gravity.END or Gravity.BOTTOM
        }

        val marginFromScreenEdge = resources.getDimension(R.dimen.view_margin).toInt()
        val additionalPadding = logoConfig.logoAdditionalPaddings
        // The dp paddings are converted with the system display density; for example, 8 dp at
        // density 2.0 gives 16 px, which is added to view_margin.
        val dm = Resources.getSystem().displayMetrics
        val (horizontalMargin, verticalMargin) = additionalPadding.run {
            horizontalDp * dm.density to verticalDp * dm.density
        }

        // The horizontal margin goes to both left and right, and the vertical one to both top and
        // bottom, so the inset is the same whichever corner the gravity picks.
        return WatermarkParams(
            gravity = gravity,
            left = marginFromScreenEdge + horizontalMargin.toInt(),
            top = marginFromScreenEdge + verticalMargin.toInt(),
            right = marginFromScreenEdge + horizontalMargin.toInt(),
            bottom = marginFromScreenEdge + verticalMargin.toInt()
        )
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        val logoView = attributes?.let {
            WatermarkView(context, it)
        }?: WatermarkView(context)

        addView(mapViewDelegate as View)
        val params = getWatermarkParams()
        val marginsLayoutParams = FrameLayout.LayoutParams(
            resources.getDimension(R.dimen.watermark_width).toInt(),
            resources.getDimension(R.dimen.watermark_height).toInt(),
            params.gravity
        ).apply {
            setMargins(params.left, params.top, params.right, params.bottom)
        }

        addView(logoView, marginsLayoutParams)

        this.attributes = attrs
    }

    override fun depsContainer(): DepsContainer = depsContainer

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // onCreate runs only while savedState is null, whereas onResume runs on every attach.
        if (savedState == null) {
            mapController.onCreate { MultiLambda(this, 0)() }
        }
        mapController.onResume()
    }

    override fun onDetachedFromWindow() {
        // The map is paused, then destroyed, both before the superclass detaches the view.
        mapController.onPause()
        mapController.onDestroy()

        super.onDetachedFromWindow()
    }
}
