/*
 * A single global-layout listener class serves several owners, and the switching id decides which
 * type the captured owner is cast to. A branch runs on every layout pass until it removes itself.
 * The compass branch removes itself once the view is measured, and the loader branch removes
 * itself on its first call. The two menu branches never remove themselves here. On each pass they
 * either show their popups again while the anchor is visible, or dismiss the menu.
 */
package app.ui

import android.view.ViewTreeObserver
import androidx.appcompat.view.menu.E_2
import androidx.appcompat.view.menu.g_2
import androidx.appcompat.view.menu.h_2
import ru.cyvezo.transport.utils.dotsLoaderIndicator.DotsLoader

/** Global layout listener whose work on the captured owner depends on [switchingId]. */
class LayoutChangeListener(
    private val owner: Any,
    private val switchingId: Int,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        when (switchingId) {
            0 -> {
                try {
                    // If the cast fails or a layout call throws, the catch below absorbs it, so
                    // this branch ends without any effect.
                    val fragment = owner as CityMapFragment2
                    val contentView = fragment.myCompassView
                    // The height is copied only when the compass has a size and no layout request
                    // is pending. The compass height is set to the location button's width, so a
                    // button 48 pixels wide gives a compass 48 pixels tall.
                    if (contentView.isLaidOut && !contentView.isLayoutRequested) {
                        val layoutParams = fragment.myCompassView.layoutParams
                        layoutParams.height = fragment.myLocationButtonView.layoutParams.width
                        fragment.myCompassView.requestLayout()
                        // Removing itself from the root's observer stops later passes from
                        // resizing the compass again.
                        fragment.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        // Otherwise the compass gets a layout-change listener that holds both the
                        // fragment and this listener, and this global listener stays registered.
                        contentView.addOnLayoutChangeListener(CompassLayoutListener(fragment, this))
                    }
                } catch (e: Exception) {
                    // Errors during layout are ignored.
                }
            }
            1 -> {
                val loader = owner as DotsLoader
                // The listener is removed before any other work, so the loader setup runs only on
                // the first layout pass.
                loader.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (!loader.staticLayer) {
                    DotsLoader.startAnimation(loader)
                } else {
                    // A static loader is not animated. Instead each dot is fixed at half scale on
                    // both axes, and every slot must hold a view because of the force-unwrap.
                    for (view in loader.dotsArray) {
                        view!!.scaleX = 0.5f
                        view.scaleY = 0.5f
                    }
                }
            }
            2 -> {
                val menu = owner as h_2
                // This branch acts only while a() is true, p is not empty and the first entry's K0
                // is false. The first entry's flag stands for the whole list.
                if (menu.a() && menu.p.size > 0 && !(menu.p.get(0) as g_2).a.K0) {
                    val anchor = menu.H
                    // When H is present and shown, show() is called again on every entry. When H
                    // is missing or hidden, the menu is dismissed.
                    if (anchor != null && anchor.isShown) {
                        val it = menu.p.iterator()
                        while (it.hasNext()) {
                            (it.next() as g_2).a.show()
                        }
                    } else {
                        menu.dismiss()
                    }
                }
            }
            else -> {
                val m = owner as E_2
                if (m.a()) {
                    val listPopup = m.p
                    // Same rule with a single popup: it is shown again only while F is present and
                    // visible, and the menu is dismissed otherwise.
                    if (!listPopup.K0) {
                        val anchor = m.F
                        if (anchor != null && anchor.isShown) {
                            listPopup.show()
                        } else {
                            m.dismiss()
                        }
                    }
                }
            }
        }
    }
}
