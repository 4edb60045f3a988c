package androidx.dynamicanimation.animation

import android.view.Choreographer
import frames.FrameCallbackDispatcher
import push.token.PushTokenManager

/** The frame callback provider's Choreographer callback under its short name: each frame goes to the dispatcher. */
class a_2(private val provider: PushTokenManager) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        (provider.first as FrameCallbackDispatcher).dispatchAnimationFrame()
    }
}
