// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// an analytics event: a name and its parameters.
package com.vk.push.common.analytics

abstract class BaseAnalyticsEvent(val name: String) {
    abstract val params: Map<String, Any?>
}
