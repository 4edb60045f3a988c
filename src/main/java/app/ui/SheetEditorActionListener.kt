package app.ui

/** Editor actions of the app's input screens and sheets. */
typealias SheetEditorActionListener = FragmentEditorActionListener
