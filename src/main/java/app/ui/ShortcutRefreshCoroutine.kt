package app.ui

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.fragment.VirtualCardViewModel

/** Rebuilds the launcher shortcuts of the user's virtual cards (when the helper needs them). */
class ShortcutRefreshCoroutine(
    private val viewModel: VirtualCardViewModel,
    continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.createCardShortcuts()
        } catch (_: Exception) {
        }
    }
}
