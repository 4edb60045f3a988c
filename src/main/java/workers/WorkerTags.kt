package workers

import app.sync.CardWorkNames

/** The WorkManager tags of the three virtual-card checks the fast-pay screen observes. */
object WorkerTags {
    @JvmStatic fun primaryTag(): String = CardWorkNames.payCardsCheckName()
    @JvmStatic fun secondaryTag(): String = CardWorkNames.processingCardsCheckName()
    @JvmStatic fun tertiaryTag(): String = CardWorkNames.backgroundCardsCheckName()
}
