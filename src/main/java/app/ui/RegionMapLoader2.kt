/*
 * Stores the first map tag's name for the session in the shared holder and publishes it as the map
 * image. An empty tag list stores and publishes null. Exceptions are swallowed.
 */
package app.ui

import app.analytics2.AppUtils
import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.fragment.RegionMapViewModel

class RegionMapLoader2(private val holder: Ref.ObjectRef<Any?>, private val viewModel: RegionMapViewModel) {
    suspend fun load() {
        try {
            holder.element = viewModel.cityExport.mapsWorker.loadTagsByName(AppUtils.sessionKey()).firstOrNull()?.name
            viewModel.mapImage.value = holder.element as String?
        } catch (e: Exception) {
        }
    }
}
