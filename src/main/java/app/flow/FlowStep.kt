package app.flow

/** One of the flows combined into a single flow (see kotlinx combine). */
typealias FlowStep = kotlinx.coroutines.flow.Flow<*>
