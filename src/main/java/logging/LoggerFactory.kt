package logging

/** A push SDK logger hands out child loggers tagged by their owner. */
typealias LoggerFactory = com.vk.push.common.Logger
