package app.events

/**
 * One-shot error event posted by view models to their screens: the failure, and a flag that tells
 * the screen to leave its flow (go back, close, open main, reload) before showing it.
 */
class CardActionEvent(val error: Exception, val flag: Boolean = false) {
    val exception: Exception get() = error
    val message: Exception get() = error
    val value: Exception get() = error
    val payload: Exception get() = error
    val result: Exception get() = error

    val goBack: Boolean get() = flag
    val closeFlow: Boolean get() = flag
    val openMain: Boolean get() = flag
    val reload: Boolean get() = flag
    val closeScreen: Boolean get() = flag
}
