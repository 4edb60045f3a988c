package app.push

import com.vk.push.common.DefaultLogger
import com.vk.push.common.Logger
import entry.ComponentEntryPoint
import sdk.SdkConfigHolder
import sdk.SdkDependencies
import sdk.SdkLogger

// Builds the component entry point from the SDK dependencies
internal val componentEntryPointFactory = {
    val logger: Logger = SdkLogger.logger
    ComponentEntryPoint(
            appContext = SdkDependencies.getContext(),
            packagesRepository = SdkDependencies.packagesRepository.value,
            loggerFactory = SdkDependencies.getLoggerFactory()
    )
}

// Logger for the token deletion worker; falls back to the default SDK logger
internal val deleteTokenWorkerLoggerFactory = {
    val baseLogger: Logger = SdkConfigHolder.config?.logger ?: DefaultLogger("VkpnsClientSdk")
    baseLogger.createLogger("DeleteTokenWorker")
}
