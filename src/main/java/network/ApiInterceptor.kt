package network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor of the backend client. Tokens and signatures travel in the request paths, so the
 * only thing added here is the JSON Accept header every backend call expects.
 */
class ApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .build()
        return chain.proceed(request)
    }
}
