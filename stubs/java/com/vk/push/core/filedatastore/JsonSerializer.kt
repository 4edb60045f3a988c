// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// a value a file data store can write as JSON.
package com.vk.push.core.filedatastore

import org.json.JSONObject

interface JsonSerializer {
    fun toJson(): JSONObject
}
