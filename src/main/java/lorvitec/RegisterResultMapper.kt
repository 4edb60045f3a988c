/*
 * Turns an AIDL result and host app info into a successful Result that holds a RegisterResult. The
 * shared INSTANCE is the two-argument mapper to use.
 */
package lorvitec

import com.vk.push.common.AppInfo
import com.vk.push.core.base.AidlResult
import com.vk.push.core.push.RegisterForPushesResult
import push.RegisterResult
import kotlin.jvm.internal.Lambda

class RegisterResultMapper(arity: Int) : Lambda<Any?>(arity),
Function2<AidlResult, AppInfo, Any?>
{
    override fun invoke(result: AidlResult, host: AppInfo): Any?
    {
        // result.data must be a RegisterForPushesResult, or the cast throws.
        val registerResult = RegisterResult(
            result.data as RegisterForPushesResult,
            host
        )
        return Result.success(registerResult)
    }

    companion object
    {
        @JvmField
        val INSTANCE = RegisterResultMapper(2)
    }
}
