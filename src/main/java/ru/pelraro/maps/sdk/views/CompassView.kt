/*
 * Draws a two-layer compass, an arrow and a background that each turn through a
 * PhysicalRotationView, and ties it to the map named by the mandatory mapView attribute.
 * Construction reads the attributes and fails at once without a map id. Attaching finds that
 * MapView in the root view, takes a CompassController from its DepsContainer and initializes it
 * with this view and the map's first child as MapViewDelegate. The controller then drives the
 * rotate and setState callbacks, and detaching releases it, so a later attach starts a new one.
 */
package ru.pelraro.maps.sdk.views

import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import app.maps.MapViewIdException

import ru.brisarex.geo.mapssdk.compass.CompassController
import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate
import ru.brisarex.geo.mapssdk.compass.CompassViewState
import ru.brisarex.geo.mapssdk.compass.PhysicalRotationView
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.pelraro.maps.sdk.R

class CompassView
@JvmOverloads constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    CompassViewDelegate {

    // Resource id of the map view, looked up from the root view on attach; 0 means the attribute
    // was not set and init rejects it.
    private val mapViewId: Int
    // Defaults to true, and while true the plain drawables are used even when the system is in
    // night mode.
    private val darkModeEnabled: Boolean
    private val arrowView: PhysicalRotationView
    private val backgroundView: PhysicalRotationView
    private var compassController: CompassController? = null
    // Last angle passed to rotateBackground; it stays null until the first background rotation, so
    // rotateArrowToBackground does nothing before then.
    private var backgroundRotation: Float? = null

    init {
        // Inflating first creates the arrow and background children that the findViewById calls at
        // the end of init need.
        inflate(context, R.layout.compass_view, this)
        val attributes: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CompassView, 0, 0)
        mapViewId = attributes.getResourceId(R.styleable.CompassView_mapView, 0)
        darkModeEnabled = attributes.getBoolean(R.styleable.CompassView_isDarkModeEnabled, true)
        attributes.recycle()
        // the map view id attribute is mandatory
        if (mapViewId == 0) {
            throw MapViewIdException("CompassView")
        }
        arrowView = findViewById(R.id.arrow)
        backgroundView = findViewById(R.id.background)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The map must be in the same root view under mapViewId, and the cast throws if that id
        // belongs to some other view type.
        val mapView = rootView.findViewById<ViewGroup>(mapViewId) as MapView
        compassController = mapView.depsContainer.getCompassController()
        val mapViewDelegate = mapView.getChildAt(0) as MapViewDelegate
        compassController?.initialize(this, mapViewDelegate)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Releasing and then nulling stops the old controller, and the next attach initializes a
        // new one.
        compassController?.release()
        compassController = null
    }

    override fun rotateArrow(degrees: Float) {
        arrowView.rotationUpdate(degrees, animated = true)
    }

    override fun rotateArrowToBackground() {
        // Example: after rotateBackground(30f), this animates the arrow to 30 degrees as well.
        backgroundRotation?.let {
            rotateArrow(it)
        }
    }

    override fun rotateBackground(degrees: Float) {
        backgroundRotation = degrees
        backgroundView.rotationUpdate(degrees, animated = true)
    }

    override fun setState(state: CompassViewState) {
        val isNight =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // The plain drawables are used unless darkModeEnabled is false and the UI is in night
        // mode; for example, darkModeEnabled=false at night takes the "_default" branch.
        if (darkModeEnabled || !isNight) {
            if (state == CompassViewState.Blue) {
                arrowView.setImageResource(R.drawable.ic_comp_arrow_blue)
                backgroundView.setImageResource(R.drawable.ic_compass_background_blue)
            } else {
                arrowView.setImageResource(R.drawable.ic_comp_arrow_black)
                backgroundView.setImageResource(R.drawable.ic_compass_background_black)
            }
        } else {
            if (state == CompassViewState.Blue) {
                arrowView.setImageResource(R.drawable.ic_comp_arrow_blue_default)
                backgroundView.setImageResource(R.drawable.ic_compass_background_blue_default)
            } else {
                arrowView.setImageResource(R.drawable.ic_comp_arrow_black_default)
                backgroundView.setImageResource(R.drawable.ic_compass_background_black_default)
            }
            // Only the "_default" branch sets an oval background on the background view.
            backgroundView.setBackgroundResource(R.drawable.ic_transparent_oval_default)

        }

    }
}
