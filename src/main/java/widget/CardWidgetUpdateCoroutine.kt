/*
 * Loads a widget's card profile in two steps: it resolves the origin id to a profile id, then
 * stores that profile in profileRef for the caller, logging each value.
 */
package widget

import app.analytics2.AppUtils
import app.analytics2.Logger2
import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.widget.CardWidget

internal suspend fun cardWidgetUpdate(
    widget: CardWidget,
    originId: String,
    profileRef: Ref.ObjectRef<CardProfile?>
)
{
    val uzuId = widget.cardWorker.getCardProfileInfo(originId)
    Logger2.log(AppUtils.logger, "widget_onReceive", "profileId = $uzuId")
    profileRef.element = widget.cardWorker.getCardProfile(uzuId)
    Logger2.log(AppUtils.logger, "widget_onReceive", "profile = ${profileRef.element}")
}
