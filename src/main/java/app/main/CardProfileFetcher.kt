/*
 * Suspends to fetch the profile info for cardId, then the CardProfile built from it, and writes
 * that into resultHolder so the launching code can read it afterwards.
 */
package app.main

import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity

class CardProfileFetcher(private val activity: CardWidgetConfigureActivity, private val cardId: String, private val resultHolder: Ref.ObjectRef<CardProfile?>) {
    suspend operator fun invoke() {
        val profileInfo = activity.cardWorker.getCardProfileInfo(cardId)
        resultHolder.element = activity.cardWorker.getCardProfile(profileInfo)
    }
}
