package app.ui

/** The shared one-argument item callback (target, kind), named so by the adapters that hold it. */
typealias ActionHandler = MultiActionCallback
