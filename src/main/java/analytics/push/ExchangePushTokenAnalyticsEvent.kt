/*
 * Analytics event recording the outcome and duration of an intermediate token exchange. Its params
 * map is rebuilt on each read from the result, with any error turned into its string, and from the
 * interval. Equality, hashing and toString consider only those two values.
 */
package analytics.push

import com.vk.push.common.analytics.BaseAnalyticsEvent
import com.vk.push.core.analytics.setIntervalMs
import com.vk.push.core.analytics.setResult

internal class ExchangePushTokenAnalyticsEvent(
    val intervalMs: Long,
    val result: Result<Any?>,
) : BaseAnalyticsEvent("vkcm_sdk_client_exchange_intermediate_token") {
    override val params: Map<String, Any?>
        get() = buildMap {
            setResult(result, { error -> error.toString() })
            setIntervalMs(intervalMs)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ExchangePushTokenAnalyticsEvent) {
            return false
        }
        if (result != other.result) {
            return false
        }
        return intervalMs == other.intervalMs
    }

    /**
     * This hash combines the same two fields that equals compares, so events that are equal hash
     * alike.
     */
    override fun hashCode(): Int = result.hashCode() * 31 + intervalMs.hashCode()

    override fun toString(): String =
        "ExchangePushTokenAnalyticsEvent(result=$result, intervalMs=$intervalMs)"
}
