/*
 * Calls AuthRepositoryImpl.subscribeTopic with the stored topic whether the listened task succeeds
 * or fails, so either outcome leads on to subscription.
 */
package app.auth

import app.tasks.FailureListener
import app.tasks.SuccessListener

internal class ResultCallback(
    private val handler: AuthRepositoryImpl,
    private val topic: String
) : SuccessListener<Unit>, FailureListener {
    override fun onSuccess(result: Unit) = AuthRepositoryImpl.subscribeTopic(topic)
    override fun onFailure(e: Throwable) = AuthRepositoryImpl.subscribeTopic(topic)
}
