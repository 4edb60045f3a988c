/*
 * Groups a card's identifiers, display fields, sectors and optional profile for a widget.
 */
package widget

import ru.cyvezo.transport.virtualcard.CardProfile

data class WidgetCardInfo(
    val vid: String,
    val number: String,
    val name: String?,
    val sectors: ArrayList<*>,
    val color: String,
    val profile: CardProfile?
)
