package frames

/** Runs the animations' work for one display frame. */
fun interface FrameCallbackDispatcher {
    fun dispatchAnimationFrame()
}
