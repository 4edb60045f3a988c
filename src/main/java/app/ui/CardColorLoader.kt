/*
 * Fetches the color of one virtual card from the card worker and stores it in a shared reference;
 * a null cardId or any failure leaves the reference unchanged.
 */
package app.ui

import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import kotlinx.coroutines.CoroutineScope

class CardColorLoader(
    private val colorRef: Ref.ObjectRef<Any?>,
    private val model: VirtualCardViewModel,
    private val cardId: Int?
) : SuspendableAction {
    override suspend fun run(params: CoroutineScope) {
        try {
            colorRef.element = model.cityExport.virtualCipurseCardWorker.getCardColor(cardId!!)
        } catch (ignored: Exception) {
        }
    }
}
