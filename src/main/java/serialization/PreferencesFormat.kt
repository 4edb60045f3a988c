package serialization

/** The on-disk format of a Preferences DataStore file. */
object PreferencesFormat {
    /** Extension every Preferences DataStore file must carry (as AndroidX DataStore requires). */
    const val FILE_EXTENSION = "preferences_pb"

    @JvmStatic
    fun fileExtension(): String = FILE_EXTENSION
}
