/*
 * Holds two shared two-argument functions over a map and a value, EMPTY_MAP_ACTION and
 * ERROR_MAP_ACTION; invoke returns Unit whatever the kind.
 */
package app.analytics

internal class MapAction private constructor(private val kind: Int) : Function2<Map<*, *>, Any?, Unit> {
    override fun invoke(p1: Map<*, *>, p2: Any?) {
        when (kind) {
            0 -> Unit
            else -> Unit
        }
    }

    companion object {
        @JvmField
        val EMPTY_MAP_ACTION = MapAction(0)

        @JvmField
        val ERROR_MAP_ACTION = MapAction(1)
    }
}
