package core

import android.content.Context
import com.vk.push.common.Logger

/** What a push client call needs from its host app: the context and the SDK logger. */
class ClientEnvironment(
    val context: Context,
    val logger: Logger,
)
