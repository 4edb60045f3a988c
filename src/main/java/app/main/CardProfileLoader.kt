/*
 * Suspends to fetch profile info for cardId and then its CardProfile, leaving the result in
 * resultHolder.
 */
package app.main

import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity

class CardProfileLoader(private val activity: CardWidgetConfigureActivity, private val cardId: String?, private val resultHolder: Ref.ObjectRef<CardProfile?>) {
    suspend operator fun invoke() {
        // A null cardId throws NullPointerException here, before any worker call.
        val profileInfo = activity.cardWorker.getCardProfileInfo(cardId!!)
        resultHolder.element = activity.cardWorker.getCardProfile(profileInfo)
    }
}
