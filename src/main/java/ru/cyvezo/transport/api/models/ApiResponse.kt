package ru.cyvezo.transport.api.models

/**
 * Outcome of one backend call: status 0 is success, a positive value is the server's status or
 * the HTTP code, a negative value a local failure. data is set only when the call produced it.
 */
class ApiResponse<out T>(val status: Int, val data: T? = null) {

    val isSuccess: Boolean get() = status == 0

    override fun toString(): String = "ApiResponse(status=$status, data=$data)"

    companion object {
        /** A result without data; fits any expected ApiResponse type (T is covariant). */
        @JvmStatic
        fun result(status: Int): ApiResponse<Nothing> = ApiResponse(status, null)

        @JvmStatic
        @JvmName("resultOf")
        fun <T> result(status: Int): ApiResponse<T> = ApiResponse(status, null)

        @JvmStatic
        fun <T> result(status: Int, data: T?): ApiResponse<T> = ApiResponse(status, data)
    }
}
