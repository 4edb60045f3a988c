package steps

/** The latest value of one combined flow; null until that flow has emitted. */
typealias StepState = Any
