/*
 * Loads the banner list for a BannersViewModel inside a coroutine, setting its loading flag around
 * requests that run on Dispatchers.IO. A disabled feature flag short-circuits to an empty list. On
 * a first launch, a preparatory request runs before the load, and its failure is ignored.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.card.sync.LoadBannersRequest
import app.card.sync.PrepareBannersRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.BannersViewModel

class LoadBannersJob(
    private val viewModel: BannersViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.loading.value = true
            val banners = viewModel.banners
            // With the flag off no request is made, and loading is switched back off at once.
            if (!FeatureFlags.isEnabled()) {
                banners.value = emptyList()
                viewModel.loading.value = false
                return
            }
            try {
                if (App.firstLaunch) {
                    val repository = viewModel.cityExport.bannersWorker
                    val settings = AppState.settings
                    val platformCode = AppState.platformCode
                    val cityId = settings.cityId()
                    val clientId = AppUtils.clientId()
                    withContext(Dispatchers.IO, PrepareBannersRequest(repository, clientId, cityId, platformCode))
                }
            } catch (e: Exception) {
                // a failed preparatory request does not stop the banners from loading
            }
            // Repository, settings, city id and client id are read again after the preparatory
            // step rather than reused from it.
            val repository = viewModel.cityExport.bannersWorker
            val settings = AppState.settings
            val platformCode = AppState.platformCode
            val cityId = settings.cityId()
            val clientId = AppUtils.clientId()
            val result = withContext(Dispatchers.IO, LoadBannersRequest(repository, clientId, cityId, platformCode))
            banners.value = result
            viewModel.loading.value = false
        } catch (e: Exception) {
            // Cancellation also arrives here as an exception. The isActive check keeps a cancelled
            // job from touching state, while failures in an active scope clear loading and publish
            // an empty list.
            if (scope.coroutineContext.isActive) {
                viewModel.loading.value = false
                viewModel.banners.value = emptyList()
            }
        }
    }
}
