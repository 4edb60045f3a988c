/*
 * Same two-step load as loadCardProfile, but cardId is non-null by type, so no null assertion is
 * needed.
 */
package app.main

import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity

suspend fun loadCardProfileAlt(
    activity: CardWidgetShortcutConfigureActivity,
    cardId: String,
    profileResultRef: Ref.ObjectRef<Any?>
) {
    val info = activity.cardWorker.getCardProfileInfo(cardId)
    profileResultRef.element = activity.cardWorker.getCardProfile(info)
}
