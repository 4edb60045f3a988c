package worker

/** The producer scope whose channel a flow's values are sent to. */
typealias CardWorker = kotlinx.coroutines.channels.ProducerScope<Any?>

/** A value passed on to a producer's channel. */
typealias MenuFactoryLambda = Any?
