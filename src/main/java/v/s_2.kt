package v

import android.content.Context
import android.net.Uri
import androidx.core.graphics.TypefaceCompatUtil
import java.nio.MappedByteBuffer

/** Short name of TypefaceCompatUtil. */
object s_2 {
    /** Maps the font file behind a provider uri into memory, or null when it can't be opened. */
    @JvmStatic
    fun e(context: Context, uri: Uri): MappedByteBuffer? =
        TypefaceCompatUtil.mmap(context, null, uri) as MappedByteBuffer?
}
