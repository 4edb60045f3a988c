/*
 * Finds a card vid by its number through the view model's worker and stores it in the shared
 * reference cardVid.
 */
package app.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.fragment.VirtualCardViewModel

suspend fun CoroutineScope.cardLookupCoroutine(cardVid: Ref.ObjectRef<Any?>, vm: VirtualCardViewModel, cardNo: String){
    try {
        cardVid.element = vm.cityExport.virtualCipurseCardWorker.findCardVidByNumber(cardNo)

    } catch (ex: Exception) {
        // a failed lookup leaves cardVid unchanged
    }
}
