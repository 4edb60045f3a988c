package app.ui

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.fragment.RegionMapViewModel

/**
 * The map update as a launch block: refreshes regions and maps of [viewModel]; with
 * [chooseFromServer] a logged-in user's session is refreshed too. The third argument is unused.
 */
class RegionMapUpdateJob(
    private val viewModel: RegionMapViewModel,
    private val chooseFromServer: Boolean,
    @Suppress("UNUSED_PARAMETER") continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = scope.updateRegionMaps(viewModel, chooseFromServer)
}
