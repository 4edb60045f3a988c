package app.config

/** The VK push remote config data manager: update periods are counted in its time unit. */
typealias OmicronDataManager = com.vk.push.core.remote.config.omicron.OmicronDataManager
