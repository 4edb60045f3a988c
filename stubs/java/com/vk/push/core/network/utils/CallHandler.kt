// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// runs one backend call and maps its response.
@file:JvmName("CallHandlerKt")

package com.vk.push.core.network.utils

import com.vk.push.core.network.exception.VkpnsRequestException
import com.vk.push.core.network.exception.VkpnsRequestWithErrorBodyException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Response

/**
 * Awaits the call and hands a successful response to [block]. An error body (checked first, even on
 * a 2xx answer) or an HTTP error, like any exception on the way, ends in a failed Result.
 */
suspend fun <T> Call.handleCall(block: (Response) -> T): Result<T> = try {
    val response = await()
    // peekBody leaves the body unread for block.
    val responseString = withContext(Dispatchers.IO) { response.peekBody(Long.MAX_VALUE).string() }
    when {
        responseString.hasErrorBody() -> {
            val error = responseString.parseErrorResponse()
            throw VkpnsRequestWithErrorBodyException(error.toString(), error.code)
        }
        response.isSuccessful -> Result.success(block(response))
        else -> throw VkpnsRequestException(response.message, response.code)
    }
} catch (e: Exception) {
    Result.failure(e)
}
