package extensions

/**
 * Reads a stored "|"-joined list of card keys, as "virtual-card-user-set" is written; a single key
 * gives a one-element list and an empty string an empty one.
 */
fun String.parseList(): List<String> = split("|").filter { it.isNotEmpty() }
