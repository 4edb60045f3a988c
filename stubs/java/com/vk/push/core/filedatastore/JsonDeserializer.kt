// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// reads a stored value back from JSON.
package com.vk.push.core.filedatastore

import org.json.JSONObject

interface JsonDeserializer<T> {
    fun fromJson(json: JSONObject): T
}
