/*
 * Handles two kinds of map callback, chosen by the kind given at construction. Kind 0 resolves a
 * tapped marker id back to one of the host's map tags by recomputing each tag's hash, then
 * launches a focus job for that tag in the host's lifecycle scope. Every other kind dismisses the
 * host's current navigation state, if there is one.
 */
package app.ui

import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.Logger2
import app.maps.Coordinates
import app.maps.ScreenLocation2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.security.MessageDigest
import ru.cyvezo.transport.api.models.map.MapTag

class MapActionHandler(
    private val host: MapFragment,
    private val kind: Int,
) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                // Both arguments are cast without checks, so wrong types throw ClassCastException
                // to the caller.
                val markerId = p1 as String

                val coordinates = p2 as Coordinates

                Logger2.log(
                    AppUtils,
                    "OpenMap",
                    "id = ${markerId}, locatin = ${coordinates}"
                )

                // A marker id is the hex SHA-256 of the tag's name and coordinates
                val match: MapTag? = (host.cityList as List<MapTag>).firstOrNull { info ->
                    val data = Base64Util.toBytes(
                        info.name + info.lat + info.lng
                    )

                    // Naming the "SC" provider requires that provider to be registered; otherwise
                    // getInstance throws NoSuchProviderException, and nothing here catches it. A
                    // fresh digest is made for each tag, so no hash state carries over.
                    val digest = `MessageDigest`.getInstance("SHA-256", "SC")

                    digest.update(data)

                    val hashBytes = digest.digest()

                    val hex = ByteCodec.toHex(hashBytes)

                    // firstOrNull stops at the first tag whose hash matches, so if tags share a
                    // hash, the earlier one is used.
                    hex == markerId
                }

                if (match != null) {
                    val lat = match.lat
                    val lng = match.lng

                    val scope = host.`lifecycleScope`

                    val focusJob = MapTagFocusJob(
                        host,
                        lat,
                        lng,
                        match,
                        null
                    )

                    // Launching in the host's lifecycleScope cancels the focus job when the host's
                    // lifecycle is destroyed.
                    scope.launch(block = focusJob as suspend CoroutineScope.() -> Unit)
                }

                return
            }

            else -> {
                val coordinates = p1 as Coordinates
                val location = p2 as ScreenLocation2

                // Casting p1 and p2 above still throws ClassCastException if the arguments have
                // other types.
                val fragment = host.navigationState

                if (fragment != null) {
                    fragment.dismiss()
                }
            }
        }
    }
}
