package app.analytics2

/** Keys of the signed-in user's session. */
object AppSession {
    /** Key of the user's virtual-card group in the region: the login's card type code. */
    @JvmStatic val userKey: Int get() = AppState.regionalVCardKey
}
