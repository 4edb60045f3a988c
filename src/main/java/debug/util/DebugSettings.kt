package debug.util

import a.a_2
import dagger.hilt.internal.Preconditions
import java.text.SimpleDateFormat

/**
 * Init blocks and property initializers run in source order on first access, so initialized is set
 * only after the first init block completes.
 */
public object DebugSettings {
    init {
        a_2.a(Preconditions::class.java.getSimpleName(), Exception())
        SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        ContinuationOperationsList(false)
    }

    val initialized: Boolean = true

    init {
        val probe = runCatching {
            Class.forName("kotlinx.coroutines.debug.internal.ByteBuddyDynamicAttach")
                .constructors[0]
                .newInstance() as (Boolean) -> Unit
        }.getOrNull()
    }

    val strictProbes: ContinuationOperationsList = ContinuationOperationsList(true)
    val defaultProbes: ProbeSet = ProbeSet()

    /** Coroutines started with an empty context are not tracked. */
    @Volatile
    var ignoreEmptyContext: Boolean = true

    /** The probe installation counter. */
    val probeCounter: ProbeCounter get() = defaultProbes

    /** Creation frames captured per coroutine stack frame. */
    val capturedFrames: ContinuationOperationsList get() = strictProbes
}
