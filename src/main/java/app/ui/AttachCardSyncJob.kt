package app.ui

import android.nfc.Tag
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.fragment.AttachCardFragmentViewModel
import kotlin.coroutines.Continuation

/**
 * A tag read while an attach is already running: the model keeps its state (no reset), the tag
 * is set up for the running attach, and the busy flag is cleared once that is done.
 */
class AttachCardSyncJob(
    val viewModel: AttachCardFragmentViewModel,
    val tag: Tag,
    val continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            AttachCardTagCoroutine(viewModel, tag).attach()
        } finally {
            viewModel.busy = false
        }
    }
}
