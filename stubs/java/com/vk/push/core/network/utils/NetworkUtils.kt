// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// helpers for the SDK's JSON calls with OkHttp.
package com.vk.push.core.network.utils

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** An error the backend put in a body: {"error": {"code": .., "message": ..}}. */
data class ErrorResponse(val code: Int, val message: String)

fun String.toJsonRequestBody(): RequestBody = toRequestBody("application/json; charset=utf-8".toMediaType())

/** True when this body is a JSON object with an "error" member. */
fun String.hasErrorBody(): Boolean =
    try {
        JSONObject(this).has("error")
    } catch (e: Exception) {
        false
    }

fun String.parseErrorResponse(): ErrorResponse {
    val error = JSONObject(this).getJSONObject("error")
    return ErrorResponse(error.optInt("code"), error.optString("message"))
}

/** Runs the call without blocking; cancelling the coroutine cancels the call. */
suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            cont.resume(response)
        }

        override fun onFailure(call: Call, e: IOException) {
            cont.resumeWithException(e)
        }
    })
}
