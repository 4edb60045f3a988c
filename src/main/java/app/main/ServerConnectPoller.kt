/*
 * Polls the server connection and publishes true or false to connectionState after each map
 * refresh attempt, until retryEnabled turns false.
 */
package app.main

import app.analytics2.AppUtils
import app.card.sync.MapRepositoryImpl
import app.review.delayCoroutine
import app.analytics2.AppState
import ru.cyvezo.transport.activity.ServerConnectViewModel

class ServerConnectPoller(
    private val model: ServerConnectViewModel
) {

    // Checks the server connection every 10 seconds while retrying is enabled
    suspend fun poll() {
        model.retryEnabled = true
        while (model.retryEnabled) {
            try {
                // Because the delay sits in finally, each continue still waits 10 seconds, so a
                // busy connection or a missing network does not spin the loop.
                if (model.connecting) {
                    continue
                }
                if (!AppUtils.isNetworkAvailable()) {
                    model.connectionState.setValue(false)
                    continue
                }
                // Refreshing the map for the current region and server address serves as the
                // connection test.
                try {
                    (model.cityExport.mapsWorker as MapRepositoryImpl).refreshMap(AppState.regionId, AppUtils.getServerAddress())
                    model.connectionState.setValue(true)
                } catch (e: Exception) {
                    model.connectionState.setValue(false)
                }
            } catch (e: Exception) {
            } finally {
                delayCoroutine(10_000L)
            }
        }
    }
}
