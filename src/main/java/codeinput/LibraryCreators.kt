package codeinput

import android.os.Parcelable

/**
 * Looks up the CREATOR of a library parcelable by class name. Used for library classes whose
 * creators are not visible from here (package-private saved states, Parcelize-generated fields
 * that Kotlin callers cannot see) or whose library is
 * not bundled; the creator is resolved once per name.
 */
internal object LibraryCreators {
    private val cache = HashMap<String, Parcelable.Creator<*>>()

    @Synchronized
    fun of(className: String): Parcelable.Creator<*> = cache.getOrPut(className) {
        val field = Class.forName(className).getField("CREATOR")
        field.isAccessible = true
        field.get(null) as Parcelable.Creator<*>
    }

    @Suppress("UNCHECKED_CAST")
    fun newArray(className: String, size: Int): Array<Any?> = of(className).newArray(size) as Array<Any?>
}
