/*
 * Passes OkHttp logging interceptor output to the SDK Logger, always at verbose level through
 * logV.
 */
package ru.brisarex.geo.mapssdk.logger

import okhttp3.logging.HttpLoggingInterceptor

class OkHttpLogger(
    private val logger: Logger
) : HttpLoggingInterceptor.Logger {

    override fun log(message: String) = logger.logV(message)

}
