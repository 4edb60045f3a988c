package input

/** The editor connection whose batch edits wrap a text change. */
typealias EditSession = android.view.inputmethod.InputConnection
