/*
 * Bridges an OkHttp call to a continuation: a response resumes it successfully, an I/O failure
 * resumes it with the exception, and invoking it cancels the call.
 */
package call.handler

import app.dispatch.CancellableContinuation2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ContinuingCallback(
    val call: Call,
    val continuation: CancellableContinuation2<Response>
) : Callback,
    Function1<Throwable?, Unit>
{
    override fun onResponse(call: Call, response: Response)
    {
        continuation.resumeWith(Result.success(response))
    }

    override fun onFailure(call: Call, e: IOException)
    {
        // Failures of canceled calls are dropped, so the continuation is not resumed from here.
        if (call.isCanceled())
        {
            return
        }
        continuation.resumeWith(Result.failure(e))
    }

    override fun invoke(cause: Throwable?)
    {
        try
        {
            this.call.cancel()
        }
        catch (_: Throwable)
        {
        }
    }
}
