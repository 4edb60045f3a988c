/*
 * Pairs a push registration result with the host's AppInfo.
 */
package push

import com.vk.push.common.AppInfo
import com.vk.push.core.push.RegisterForPushesResult

data class RegisterResult(
    val innerResult: RegisterForPushesResult,
    val host: com.vk.push.common.AppInfo
)
