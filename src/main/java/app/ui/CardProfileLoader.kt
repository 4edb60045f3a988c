/*
 * Fetches the profile of one virtual card and writes it into the shared reference named colorRef;
 * a null cardId or any thrown exception leaves the reference as it was.
 */
package app.ui

import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import kotlinx.coroutines.CoroutineScope

class CardProfileLoader(
    private val colorRef: Ref.ObjectRef<Any?>,
    private val model: VirtualCardViewModel,
    private val cardId: Int?
) : SuspendableAction {
    override suspend fun run(params: CoroutineScope) {
        try {
            colorRef.element =
                model.cityExport.virtualCipurseCardWorker.getCardProfile(cardId!!)
        } catch (ignored: Exception) {
        }
    }

}
