/*
 * Holds one Logger fixed at construction: three constructors ask the given logger or factory to
 * create one for this instance, while the TestRepository constructor stores the passed logger as
 * is.
 */
package push.core

import com.vk.push.common.Logger
import com.vk.push.core.domain.usecase.CheckHostsAvailabilityUseCase
import config.ConfigRepository
import logging.LoggerFactory
import testpush.TestRepository

public class PushLogger {
    public val logger: Logger

    public constructor(
        scope: kotlinx.coroutines.CoroutineScope,
        checkHostsAvailabilityUseCase: CheckHostsAvailabilityUseCase?,
        rootLogger: Logger
    ) {
        // createLogger receives this while the object is still being constructed.
        logger = rootLogger.createLogger(this)
    }

    public constructor(
        scope: kotlinx.coroutines.CoroutineScope,
        configRepository: ConfigRepository?,
        parent: PushLogger?,
        logger: Logger
    ) {
        this.logger = logger.createLogger(this)
    }

    public constructor(scope: kotlinx.coroutines.CoroutineScope?, factory: LoggerFactory) {
        logger = factory.createLogger(this)
    }

    public constructor(testPushRepository: TestRepository, logger: Logger) {
        this.logger = logger
    }
}
