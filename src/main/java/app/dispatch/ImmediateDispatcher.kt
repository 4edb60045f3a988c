package app.dispatch

/** A dispatcher that runs blocks in place when already on its own thread, so it needs no dispatch. */
abstract class ImmediateDispatcher : BaseDispatcher()
