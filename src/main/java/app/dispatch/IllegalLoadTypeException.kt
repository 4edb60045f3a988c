package app.dispatch

/** Thrown for a mode no branch handles (w_2.u with an unknown lazy mode). */
class IllegalLoadTypeException : RuntimeException()
