package app.analytics2

object Logger2 {
    /**
     * Calls do nothing; tag and msg are discarded.
     */
    fun log(logger: Logger2, tag: String, msg: String) {}
}
