package app.analytics2

/** Entry point of the MIFARE code's debug log; hands on to Logger2. */
object Logger2Impl {
    @JvmStatic
    fun log(logger: Any?, tag: String, msg: String) = Logger2.log(logger, tag, msg)
}
