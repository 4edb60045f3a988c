package app.ui

import android.widget.TextView

/** The text of an input as a plain string; empty when there is none. */
val TextView.stringValue: String
    get() = text?.toString() ?: ""
