/*
 * Packs several two-argument callbacks into one class. The message1 field picks the branch, and
 * message2 and owner carry the values each branch casts back to the type it needs. Branch 0 and
 * any value other than 0, 1 or 2 register for pushes with a provider. Branch 1 records a paging
 * hint, and branch 2 fills an array with coroutine context elements.
 */
package lorvitec

import paging.LoadHint
import androidx.paging.LoadType
import paging.ViewEvent
import coroutine.SuspendingLoader
import com.vk.push.core.base.AsyncCallback
import com.vk.push.core.push.PushProvider
import com.vk.push.core.test.TestPushProvider
import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class PushCallbackLambda(
    val message2: Serializable?,
    val owner: Any?,
    val message1: Int
) : Lambda<Any?>(2),
Function2<Any?, Any?, Any?>
{
    // Several two-argument lambdas share this body; message1 picks the one to run
    override fun invoke(p1: Any?, p2: Any?): Any?
    {
        when (this.message1)
        {
            // registerForPushes
            0 ->
            {
                val provider = p1 as PushProvider
                val callback = p2 as AsyncCallback
                // message2 must be a String and owner a PushRegisterTask, or the casts throw
                // ClassCastException.
                provider.registerForPushes(
                    this.message2 as String,
                    (this.owner as PushRegisterTask).token,
                    callback)

                return Unit
            }

            // Stores the hint on the side chosen by the load type and publishes it
            1 ->
            {
                val prependHint = p1 as LoadHint
                val appendHint = p2 as LoadHint

                val event = this.owner as ViewEvent?
                val loadType = this.message2 as LoadType

                // Only PREPEND writes the first hint; every other load type, including APPEND and
                // REFRESH, writes the second.
                if (loadType == LoadType.PREPEND)
                {
                    prependHint.event = event
                    // A null event still overwrites the stored one but is not published.
                    if (event != null) prependHint.listener.publish(event)
                }
                else
                {
                    appendHint.event = event
                    if (event != null) appendHint.listener.publish(event)
                }

                return Unit
            }

            // Collects the context elements into an array
            2 ->
            {
                val element = p2 as CoroutineContext.Element
                val index = this.owner as Ref.IntRef
                (this.message2 as Array<CoroutineContext?>)[index.element++] = element
                return Unit
            }

            // TestPushProvider
            else ->
            {
                val provider = p1 as TestPushProvider
                val callback = p2 as AsyncCallback
                provider.registerForPushes(
                    this.message2 as String,
                    (this.owner as SuspendingLoader).token,
                    callback)
                return Unit
            }
        }
    }
}
