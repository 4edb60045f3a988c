package androidx.core.view.inputmethod

import android.content.ClipDescription
import android.net.Uri

/**
 * InputContentInfoCompat's implementation interface under its short name: a() the content URI,
 * b() releases the read permission, c() the link URI, d() the platform InputContentInfo or null.
 */
interface f {
    fun a(): Uri?

    fun b()

    fun c(): Uri?

    fun d(): Any?

    fun getDescription(): ClipDescription?
}
