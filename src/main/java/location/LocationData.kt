package location

/** A location reading handed to the map (latitude, longitude, speed, bearing, accuracy, altitude). */
typealias LocationData = ru.brisarex.geo.data.MapLocation
