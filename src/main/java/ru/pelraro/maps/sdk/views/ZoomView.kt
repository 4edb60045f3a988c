/*
 * Holds plus and minus buttons from the zoom_view layout and connects them to a ZoomController for
 * the map named by the mandatory mapView attribute. Init inflates the layout and rejects a missing
 * id. onFinishInflate finds the two buttons, gives each a ZoomButtonListener and applies the night
 * drawables when darkModeEnabled is false at night. On attach the controller comes from the
 * MapView's DepsContainer and then enables or disables the buttons through disablePlus and
 * disableMinus; on detach it is released.
 */
package ru.pelraro.maps.sdk.views

import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton

import app.maps.MapViewIdException
import app.ui.map.ZoomButtonListener

import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.zoom.ZoomController
import ru.brisarex.geo.mapssdk.zoom.ZoomViewDelegate
import ru.pelraro.maps.sdk.R

class ZoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    ZoomViewDelegate {

    private val mapViewId: Int
    private val darkModeEnabled: Boolean
    var zoomController: ZoomController? = null

    /**
     * Both stay null until onFinishInflate finds the buttons, and until then the disable methods
     * do nothing.
     */
    private var plusButton: View? = null
    private var minusButton: View? = null

    init {
        inflate(context, R.layout.zoom_view, this)
        val attributes = context.theme.obtainStyledAttributes(
            attrs, R.styleable.ZoomView, DEFAULT_VALUE, DEFAULT_VALUE
        )
        mapViewId = attributes.getResourceId(R.styleable.ZoomView_mapView, DEFAULT_VALUE)
        darkModeEnabled = attributes.getBoolean(R.styleable.ZoomView_isDarkModeEnabled, true)
        attributes.recycle()
        // the map view id attribute is mandatory
        if (mapViewId == DEFAULT_VALUE) {
            throw MapViewIdException("ZoomView")
        }
    }

    /**
     * disable=true turns the button off and disable=false turns it back on.
     */
    override fun disableMinus(disable: Boolean) {
        minusButton?.apply {
            isEnabled = !disable
        }
    }

    override fun disablePlus(disable: Boolean) {
        plusButton?.apply {
            isEnabled = !disable
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The map must be in the same root view under mapViewId, and the cast throws if it is not
        // a MapView.
        val mapView = rootView.findViewById<ViewGroup>(mapViewId) as MapView
        zoomController = mapView.depsContainer.getZoomController()
        zoomController?.initialize(this, mapView.getChildAt(0) as MapViewDelegate)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Releasing and then nulling means the next attach initializes a new controller.
        zoomController?.release()
        zoomController = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<View>(R.id.plus).apply {
            // The two listeners differ only in the second argument, 0 here and 1 for minus.
            setOnClickListener(ZoomButtonListener(this@ZoomView, 0))
            val isNight =
                (resources.configuration.uiMode and UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES
            if (!darkModeEnabled && isNight) {
                setBackgroundResource(R.drawable.ic_background_plus_default)
                // This cast throws if the layout's plus view is not an AppCompatImageButton, and
                // the minus view below is cast the same way.
                val button = this as AppCompatImageButton
                button.setImageResource(R.drawable.ic_plus_selector_default)
            }
            plusButton = this
        }

        findViewById<View>(R.id.minus).apply {
            setOnClickListener(ZoomButtonListener(this@ZoomView, 1))
            val isNight =
                (resources.configuration.uiMode and UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES
            if (!darkModeEnabled && isNight) {
                setBackgroundResource(R.drawable.ic_background_minus_default)
                val button = this as AppCompatImageButton
                button.setImageResource(R.drawable.ic_minus_selector_default)
            }
            minusButton = this
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
