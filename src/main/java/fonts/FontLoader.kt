package fonts

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** Loads a font resource; null when the font cannot be loaded, so callers keep the current typeface. */
object FontLoader {
    @JvmStatic
    fun loadFont(context: Context, fontResId: Int): Typeface? = try {
        ResourcesCompat.getFont(context, fontResId)
    } catch (e: Resources.NotFoundException) {
        null
    }
}
