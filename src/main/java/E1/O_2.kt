package E1

import kotlinx.coroutines.flow.StateFlow

/**
 * Read-only view of a state flow (what the library's asStateFlow returns): hides the mutable
 * flow's setters from holders of this object. stateFlow is the flow it reads.
 */
class O_2<T>(@JvmField val stateFlow: StateFlow<T>) : StateFlow<T> by stateFlow
