package sdk

import android.content.Context
import com.vk.push.common.DefaultLogger
import com.vk.push.common.Logger
import com.vk.push.core.domain.repository.PackagesRepository
import logging.LoggerFactory

/** The push SDK's settings given at init; logger null means the default one. */
class SdkConfig(val logger: Logger?)

/** The settings the SDK was initialised with, null before init. */
object SdkConfigHolder {
    @Volatile
    var config: SdkConfig? = null
}

/** The SDK's root logger: the configured one, else a default one tagged VkpnsClientSdk. */
object SdkLogger {
    val logger: Logger
        get() = SdkConfigHolder.config?.logger ?: DefaultLogger("VkpnsClientSdk")
}

/** Process-wide dependencies of the push SDK, set up once by init from the application context. */
object SdkDependencies {
    private lateinit var appContext: Context

    fun init(context: Context, config: SdkConfig) {
        appContext = context.applicationContext ?: context
        SdkConfigHolder.config = config
    }

    fun getContext(): Context = appContext

    val packagesRepository: Lazy<PackagesRepository> = lazy {
        object : PackagesRepository {
            override val packageName: String = appContext.packageName
        }
    }

    fun getLoggerFactory(): LoggerFactory = SdkLogger.logger
}
