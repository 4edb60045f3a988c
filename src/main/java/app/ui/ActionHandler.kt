package app.ui

/**
 * The adapters' one-argument item callback. A screen sets either a plain lambda or, through the
 * factory below, one of MultiActionCallback's kinds bound to its target.
 */
typealias ActionHandler = (Any?) -> Unit

/** The callback that runs [kind] of MultiActionCallback on [target]. */
fun ActionHandler(target: Any, kind: Int): ActionHandler = MultiActionCallback(target, kind)
