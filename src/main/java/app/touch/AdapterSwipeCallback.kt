package app.touch

typealias AdapterSwipeCallback = app.swipe.AdapterSwipeCallback
