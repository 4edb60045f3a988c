package app.ui

/** The list and sheet callbacks dispatched by kind are MultiActionCallback. */
typealias ActionHandler = MultiActionCallback
