package html

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** HTML text for text views, with the given HtmlCompat flags. */
object HtmlUtils {
    @JvmStatic
    fun fromHtml(source: String, flags: Int): Spanned = HtmlCompat.fromHtml(source, flags)

    /** A null source gives empty text. */
    @JvmStatic
    fun toSpanned(source: String?, flags: Int): Spanned = HtmlCompat.fromHtml(source ?: "", flags)
}
