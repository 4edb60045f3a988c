package app.ui

typealias LayoutListener = android.view.ViewTreeObserver.OnGlobalLayoutListener
