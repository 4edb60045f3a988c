package ru.cyvezo.transport

/**
 * Assisted factory of a worker: WorkerFactoryImpl reads index (0: background update worker,
 * 1: status worker) and takes the application component from holder.
 */
class IndexedReference(
    @JvmField val holder: ProviderFactory<*>,
    @JvmField val index: Int,
)
