package androidx.work.impl.foreground

import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import app.compat.LibraryCalls
import kotlinx.coroutines.Job

/**
 * SystemForegroundDispatcher's constraint-tracking state under its short names (c = WorkManager,
 * d = task executor, f = lock, j = tracked specs, o = their jobs, p = constraints tracker);
 * constraint changes go to the dispatcher itself.
 */
class a_2(private val dispatcher: SystemForegroundDispatcher) : OnConstraintsStateChangedListener by dispatcher {
    @JvmField val c: WorkManagerImpl = LibraryCalls.get(dispatcher, "mWorkManagerImpl") as WorkManagerImpl
    @JvmField val d: TaskExecutor = LibraryCalls.get(dispatcher, "mTaskExecutor") as TaskExecutor
    @JvmField val f: Any = dispatcher.mLock
    @JvmField val j: MutableMap<WorkGenerationalId, WorkSpec> = dispatcher.mWorkSpecById
    @JvmField val o: MutableMap<WorkGenerationalId, Job> = dispatcher.mTrackedWorkSpecs
    @JvmField val p = dispatcher.mConstraintsTracker
}
