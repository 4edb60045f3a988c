/*
 * Holds an optional name and a required prerequisiteId; unlike a data class, it compares by
 * reference.
 */
package bravifen

class ResultData(
    val name: String?,
    val prerequisiteId: String
)
