/*
 * Applies a ConstraintLayout custom attribute to a view by reflection, choosing the setter
 * signature from the attribute type's ordinal and converting the float values it is given. The two
 * color types turn four components into an ARGB int, gamma-encoding red, green and blue but not
 * alpha, then pass it either directly or wrapped in a ColorDrawable. A missing setter, an access
 * error or an exception thrown by the setter is printed and swallowed, leaving the view unchanged.
 */
package app.view

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintAttribute
import java.lang.reflect.InvocationTargetException
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

object CustomAttributeApplier {
    private const val TAG = "CustomSupport"

    // Calls the view's "set<name>" method reflectively with the attribute's value(s).
    @JvmStatic
    fun setCustomAttribute(customAttribute: ConstraintAttribute, view: View, values: FloatArray) {
        val viewClass: Class<*> = view::class.java
        // The name is appended unchanged, so it must already match the setter's capitalization; a
        // name of "Alpha" looks up setAlpha.
        val methodName = "set" + customAttribute.name
        try {
            // Dispatch depends on the declaration order of the attribute type constants, so
            // reordering them would send values to the wrong setter.
            when (customAttribute.type.ordinal) {
                0 -> viewClass.getMethod(methodName, Int::class.java)
                    .invoke(view, values[0].toInt())
                1 -> viewClass.getMethod(methodName, Float::class.java)
                    .invoke(view, values[0])
                2 -> {
                    // For values 1, 0.5, 0 and 1, red is 255, green is 255 times 0.5 to the power
                    // 1/2.2, about 0.73, which truncates to 186, blue is 0 and alpha is 255,
                    // giving 0xFFFFBA00.
                    val method = viewClass.getMethod(methodName, Int::class.java)
                    // Gamma-encodes the linear RGB components and packs them with alpha into an ARGB int.
                    val color = (clamp255(
                        (255 * values[0].toDouble().pow(1.0 / 2.2)
                            .toFloat()).toInt()
                    )
                            shl 16) or
                            (clamp255(
                                (255 * values[1].toDouble().pow(1.0 / 2.2)
                                    .toFloat()).toInt()
                            )
                                    shl 8) or
                            clamp255(
                                (255 * values[2].toDouble().pow(1.0 / 2.2)
                                    .toFloat()).toInt()
                            ) or
                            (clamp255((255 * values[3]).toInt())
                                    shl 24)
                    method.invoke(view, color)
                }
                3 -> {
                    val method = viewClass.getMethod(methodName, Drawable::class.java)
                    val color = (clamp255(
                        (255 * values[0].toDouble().pow(1.0 / 2.2)
                            .toFloat()).toInt()
                    )
                            shl 16) or
                            (clamp255(
                                (255 * values[1].toDouble().pow(1.0 / 2.2)
                                    .toFloat()).toInt()
                            )
                                    shl 8) or
                            clamp255(
                                (255 * values[2].toDouble().pow(1.0 / 2.2)
                                    .toFloat()).toInt()
                            ) or
                            (clamp255((255 * values[3]).toInt())
                                    shl 24)
                    val drawable = ColorDrawable()
                    drawable.color = color
                    method.invoke(view, drawable)
                }
                4 -> throw RuntimeException("unable to interpolate strings " + customAttribute.name)
                // Booleans are thresholded, so only a value strictly above 0.5 becomes true.
                5 -> viewClass.getMethod(methodName, Boolean::class.java)
                    .invoke(view, values[0] > 0.5f)
                6 -> viewClass.getMethod(methodName, Float::class.java)
                    .invoke(view, values[0])
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps each channel in 0..255 so a component above 1 or below 0 cannot spill into a
     * neighbouring channel once shifted into the packed int.
     */
    @JvmStatic
    fun clamp255(value: Int): Int {
        return min(255, max(0, value))
    }
}
