// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// reports non-fatal SDK errors. There is no crash backend here, so reports go to the log.
package com.vk.push.core.data.repository

import com.vk.push.common.Logger

class CrashReporterRepository(private val logger: Logger) {
    fun nonFatalReport(error: Throwable, key: IssueKey) {
        logger.warn("Non-fatal $key", error)
    }
}
