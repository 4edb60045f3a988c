/*
 * Provides two one-argument mappers chosen by mode. EXCEPTION_MAPPER (mode 0) wraps an exception
 * in a failed Result, and COMPONENT_MAPPER (any other mode) names the push service component in a
 * given package.
 */
package lorvitec

import android.content.ComponentName
import kotlin.jvm.internal.Lambda

class ServiceIntentMapper(
    arity: Int,
    val mode: Int
) : Lambda<Any?>(arity),
Function1<Any?, Any?>
{
    override fun invoke(p1: Any?): Any?
    {
        return when (mode)
        {
            // Wraps the exception into a failed result
            0 ->
            {
                val result = p1 as Exception

                Result.failure<Any?>(result)
            }

            // Push service component of the given package
            else -> ComponentName(p1 as String, "com.vk.push.pushsdk.ipc.PushService")
        }
    }

    companion object
    {
        @JvmField
        val EXCEPTION_MAPPER = ServiceIntentMapper(1, 0)

        @JvmField
        val COMPONENT_MAPPER = ServiceIntentMapper(1, 1)
    }

}
