package client

import android.content.Context
import com.vk.push.common.AppInfo
import com.vk.push.common.Logger
import com.vk.push.core.domain.usecase.CheckHostsAvailabilityUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks which of [hosts] (push host apps) are installed. execute() succeeds with the installed
 * ones, in the given order, and fails with NoSuchElementException when none is.
 */
class HostsCall(
    private val context: Context,
    private val hosts: List<AppInfo>,
    logger: Logger,
) {
    private val logger = logger.createLogger("HostsCall")

    suspend fun execute(): Result<Any?> = withContext(Dispatchers.IO) {
        runCatching {
            val installed = CheckHostsAvailabilityUseCase(context).invoke(hosts)
            logger.debug("Installed hosts: ${installed.map { it.packageName }} of ${hosts.map { it.packageName }}")
            if (installed.isEmpty()) {
                throw NoSuchElementException("None of the push hosts is installed: ${hosts.map { it.packageName }}")
            }
            installed
        }
    }
}
