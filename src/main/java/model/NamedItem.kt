package model

/** Something that may carry a name. */
interface NamedItem {
    val name: String?
}
