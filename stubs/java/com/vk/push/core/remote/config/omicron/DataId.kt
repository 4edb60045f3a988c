// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// one remote config data set: the URL it comes from and the id of its app.
package com.vk.push.core.remote.config.omicron

data class DataId(val url: String, val appId: String)
