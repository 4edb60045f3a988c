package app.ipc

import com.vk.push.core.ipc.BaseIPCClient

/**
 * Applied to each request an IPC client still holds. Kind 1: no push host could be bound, so the
 * request is given up and the client logs it.
 */
class IpcClientCallback(private val client: BaseIPCClient, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(request: Any?) {
        if (kind == 1) {
            client.logger.warn("Request dropped, no host bound: $request")
        }
    }
}
