package entry

import android.content.Context
import com.vk.push.core.domain.repository.PackagesRepository
import logging.LoggerFactory

/** What the push SDK's components are built from: the app context, this package, and the loggers. */
class ComponentEntryPoint(
    val appContext: Context,
    val packagesRepository: PackagesRepository,
    val loggerFactory: LoggerFactory,
)
