/*
 * Resolves the origin id to a profile id through the shortcut widget's card worker, then stores
 * that id's profile in profileRef for the caller. Both steps are logged under the same tag.
 */
package widget

import app.analytics2.AppUtils
import app.analytics2.Logger2
import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.widget.CardShortcutWidget

internal suspend fun widgetReceive(
    widget: CardShortcutWidget,
    originId: String,
    profileRef: Ref.ObjectRef<CardProfile?>
)
{
    val uzuId = widget.cardWorker.getCardProfileInfo(originId)
    Logger2.log(AppUtils.logger, "widget_onReceive", "profileId = $uzuId")
    profileRef.element = widget.cardWorker.getCardProfile(uzuId)
    Logger2.log(AppUtils.logger, "widget_onReceive", "profile = ${profileRef.element}")
}
