package androidx.work.impl.background.greedy

import androidx.work.impl.WorkLauncher
import app.compat.LibraryCalls

/** WorkManager's GreedyScheduler under its short names: [b] starts and stops its work. */
class e_2(scheduler: GreedyScheduler) {
    @JvmField val b: WorkLauncher = LibraryCalls.get(scheduler, "mWorkLauncher") as WorkLauncher
}
