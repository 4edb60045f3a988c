package view

/** An event a view reports to its [ViewCallback]. */
interface ViewEvent
