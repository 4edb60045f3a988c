// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// a remote config data set as last received: its version, the condition it was chosen by,
// the user segments it applies to, and its values.
package com.vk.push.core.remote.config.omicron

data class Data(
    val version: Long,
    val condition: String?,
    val segments: Map<String, String>,
    val values: Map<String, String> = emptyMap(),
)
