package app.ui.map

import android.view.View
import ru.pelraro.maps.sdk.views.ZoomView

class ZoomButtonListener(
    val view: ZoomView,
    val selector: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val zoomView = this.view
        // Selector 0 zooms in and any other value zooms out. Nothing happens when zoomController is null.
        when (selector) {
            0 -> zoomView.zoomController?.onPlusButton()
            else -> zoomView.zoomController?.onMinusButton()
        }
    }
}
