package app.dispatch

/** A callback waiting to be handed to its [CallbackHost]. */
interface PendingCallback
