/*
 * Shows a round my-location button whose icon follows the states set by a MyLocationBtnController
 * for the map named by the mandatory mapView attribute. Init reads the attributes, rejects a
 * missing id, shows the not-active icon, styles the button and sends clicks to ClickDispatcher2.
 * On attach the controller comes from the MapView's DepsContainer and is initialized with this
 * button and the map's first child, and on detach it is released and cleared. Each icon field is a
 * DashArray pair, and selectByTheme chooses its day or night drawable.
 */
package ru.pelraro.maps.sdk.views

import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageButton

import app.drawing.DashArray
import app.maps.MapViewIdException
import app.ui.ClickDispatcher2

import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnController
import ru.brisarex.geo.mapssdk.currentlocation.MyLocationBtnDelegate
import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.pelraro.maps.sdk.R

class MyLocationButton
@JvmOverloads constructor(context: Context, attrs: AttributeSet) : AppCompatImageButton(context, attrs),
    MyLocationBtnDelegate {

    private val mapViewId: Int
    private val darkModeEnabled: Boolean
    private var inProgress: Boolean = false

    internal var myLocationController: MyLocationBtnController? = null
    // The state setters read these fields each time they run, so an icon pair assigned here shows
    // at the next state change.
    var activeImageRes = DashArray(
        R.drawable.ic_my_position_blue_default,
        R.drawable.ic_my_position_blue
    )
    var notActiveImageRes = DashArray(
        R.drawable.ic_my_position_gray_default,
        R.drawable.ic_my_position_gray
    )
    var freeImageRes = DashArray(
        R.drawable.ic_my_position_black_default,
        R.drawable.ic_my_position_black
    )

    init {
        val attributes = context.theme.obtainStyledAttributes(
            attrs, R.styleable.CurrentLocationView, DEFAULT_VALUE, DEFAULT_VALUE
        )
        mapViewId = attributes.getResourceId(R.styleable.CurrentLocationView_mapView, DEFAULT_VALUE)
        darkModeEnabled = attributes.getBoolean(R.styleable.CurrentLocationView_isDarkModeEnabled, true)
        attributes.recycle()
        // the map view id attribute is mandatory
        if (mapViewId == DEFAULT_VALUE) {
            throw MapViewIdException("CurrentLocationView")
        }

        // Runs before any controller is attached, so the button starts with the not-active icon.
        setNotActive()
        setBackgroundResource(selectByTheme(R.drawable.ic_transparent_oval_default, R.drawable.ic_transparent_oval))
        scaleType = ImageView.ScaleType.CENTER
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        elevation = resources.getDimension(R.dimen.view_elevation)
        layoutParams = params
        setOnClickListener(ClickDispatcher2(this, 23))
    }

    // Takes the night id first; it returns dayResId unless darkModeEnabled is false and the UI is
    // in night mode, so darkModeEnabled=true at night still gives dayResId.
    private fun selectByTheme(nightResId: Int, dayResId: Int): Int {
        val isNight =
            (resources.configuration.uiMode and UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES
        return if (darkModeEnabled || !isNight) {
            dayResId
        } else {
            nightResId
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The map must be in the same root view under mapViewId, and the cast to MapView below
        // throws if it is some other view.
        val mapView = rootView.findViewById<ViewGroup>(mapViewId)
        val mapViewDelegate = mapView.getChildAt(0) as MapViewDelegate
        myLocationController = (mapView as MapView).depsContainer.getMyLocationBtnController()
        myLocationController?.initialize(this, mapViewDelegate)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        myLocationController?.release()
        myLocationController = null
    }

    override fun setActive() {
        setImageResource(selectByTheme(activeImageRes.nightRes, activeImageRes.dayRes))
    }

    override fun setFree() {
        setImageResource(selectByTheme(freeImageRes.nightRes, freeImageRes.dayRes))
    }

    // Only entering progress changes the icon, to the free one; leaving progress keeps the current
    // icon until another setter runs.
    override fun setInProgress(progress: Boolean) {
        if (progress) {
            setImageResource(
                selectByTheme(freeImageRes.nightRes, freeImageRes.dayRes)
            )
        }
        inProgress = progress
    }

    override fun setNotActive() {
        setImageResource(selectByTheme(notActiveImageRes.nightRes, notActiveImageRes.dayRes))
    }

    override fun isInProgress() = inProgress

    // The measure specs are ignored, so the button always measures button_width by button_height,
    // whatever the parent offers.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = resources.getDimensionPixelSize(R.dimen.button_width)
        val h = resources.getDimensionPixelSize(R.dimen.button_height)
        setMeasuredDimension(w, h)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
