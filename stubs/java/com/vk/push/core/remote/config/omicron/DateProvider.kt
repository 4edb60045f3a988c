// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the clock that update dates are stamped with.
package com.vk.push.core.remote.config.omicron

import java.util.Date

fun interface DateProvider {
    fun getCurrentDate(): Date
}
