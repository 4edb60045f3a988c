package fonts

import androidx.core.content.res.ResourcesCompat

/** Holds the font callback that a loaded typeface is handed to; null once nobody waits for it. */
interface FontCallbackHolder {
    val callback: ResourcesCompat.FontCallback?
}
