package app.util

/** The array's elements in a new mutable [ArrayList], in order. */
fun <T> Array<out T>.toArrayList(): ArrayList<T> = toCollection(ArrayList(size))
