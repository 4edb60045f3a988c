package ru.brisarex.geo.mapssdk.logger

interface Logger {
    fun log(message: String)
    fun log(message: String, vararg args: Any?)
    fun logE(message: String)
    fun logE(message: String, vararg args: Any?)
    fun logV(message: String)
    fun logV(message: String, vararg args: Any?)
}
