package E1

import kotlinx.coroutines.flow.StateFlow

/**
 * Read-only view of a state flow (what the library's asStateFlow returns): hides the mutable
 * flow's setters from holders of this object.
 */
class O_2<T>(flow: StateFlow<T>) : StateFlow<T> by flow
