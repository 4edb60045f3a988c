package androidx.core.widget

/** Plain no-argument callback. */
fun interface l_2 {
    fun onCallback()
}
