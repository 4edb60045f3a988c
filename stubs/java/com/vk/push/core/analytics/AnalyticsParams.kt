// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the common parameters of analytics events.
package com.vk.push.core.analytics

/** "result" is "success", or the failure text given by [describeError]. */
fun MutableMap<String, Any?>.setResult(result: Result<*>, describeError: (Throwable) -> String) {
    put("result", result.exceptionOrNull()?.let(describeError) ?: "success")
}

fun MutableMap<String, Any?>.setIntervalMs(intervalMs: Long) {
    put("interval_ms", intervalMs)
}
