package app.cardlist

import android.location.Location
import ru.cyvezo.transport.api.models.map.MapTag

/**
 * Orders tags nearest first by Location.distanceTo from the owner's userLocation, in metres.
 * owner.userLocation must be non-null before sorting, or the !! throws. Equal distances return 0.
 */
class DistanceComparator(val owner: MapTagAdapter) : Comparator<MapTag> {
    override fun compare(mapTag: MapTag, mapTag2: MapTag): Int {
        val userLocation = this.owner.userLocation
        val location = Location("")
        location.longitude = mapTag.lng
        location.latitude = mapTag.lat
        val distanceTo = userLocation!!.distanceTo(location)
        val userLocation2 = this.owner.userLocation
        val location2 = Location("")
        location2.longitude = mapTag2.lng
        location2.latitude = mapTag2.lat
        return distanceTo.compareTo(userLocation2!!.distanceTo(location2))
    }
}
