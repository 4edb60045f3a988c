package app.selection

typealias PaymethodSource = app.touch.PaymethodSource
