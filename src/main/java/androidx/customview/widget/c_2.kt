package androidx.customview.widget

/** Role marker of a merged callback class; it declares no members. */
interface c_2
