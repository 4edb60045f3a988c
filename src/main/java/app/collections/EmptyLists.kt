package app.collections

/** Kotlin's shared empty list, under the name the list adapters read it by. */
object EmptyLists {
    @JvmField
    val EMPTY: MutableList<Nothing> = java.util.Collections.emptyList()
}
