package app.ui

import app.analytics2.AppUtils
import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.fragment.RegionMapViewModel

class RegionMapLoader2(private val holder: Ref.ObjectRef<Any?>, private val viewModel: RegionMapViewModel) {
    suspend fun load() {
        try {
            // If loading throws, holder and mapImage both keep their previous values.
            holder.element = viewModel.workers.mapRepository.loadFeatures(AppUtils.sessionKey())
            viewModel.mapImage.value = holder.element
        } catch (e: Exception) {
        }
    }
}
