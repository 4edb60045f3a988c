package v

import android.content.Context
import android.graphics.Typeface
import androidx.core.graphics.TypefaceCompat
import androidx.core.provider.FontsContractCompat

/** Short name of TypefaceCompat; a is the typeface builder for this API level. */
object l_2 {
    @JvmField
    val a = Builder()

    class Builder {
        /** Builds a typeface from provider font files in the given style. */
        fun b(context: Context, fonts: Array<out FontsContractCompat.FontInfo>, style: Int): Typeface? =
            TypefaceCompat.createFromFontInfo(context, null, fonts, style)
    }
}
