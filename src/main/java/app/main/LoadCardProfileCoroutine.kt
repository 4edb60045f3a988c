/*
 * Fetches the card's profile info, then the profile, and writes the profile into profileResultRef;
 * a null cardId throws at the !!.
 */
package app.main

import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity

suspend fun loadCardProfile(
    activity: CardWidgetShortcutConfigureActivity,
    cardId: String?,
    profileResultRef: Ref.ObjectRef<Any?>
) {
    val info = activity.cardWorker.getCardProfileInfo(cardId!!)
    profileResultRef.element = activity.cardWorker.getCardProfile(info)
}
