package app.callbacks

/** Receives the item picked in a list (the map screen's tag list hands over the tapped MapTag). */
typealias SelectionCallback = (Any?) -> Unit
