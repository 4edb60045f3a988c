package androidx.constraintlayout.motion.widget

import app.compat.LibraryCalls

/**
 * The tag keys of a MotionLayout view transition under their short names: [p] is set on each
 * view the transition runs on (to the time it ran), [q] is cleared; -1 means none.
 */
class F_2(@JvmField val p: Int, @JvmField val q: Int) {
    /** The keys of [transition] as the library parsed them. */
    constructor(transition: ViewTransition) : this(
        LibraryCalls.get(transition, "mSetsTag") as Int,
        LibraryCalls.get(transition, "mClearsTag") as Int
    )
}
