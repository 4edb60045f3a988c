/*
 * Code 0 saves the given list of virtual card users in the view model's scope. Any other code
 * treats the value as a card id and opens the bottom sheet for that card.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

class VirtualCardSelectListener(val action: Int, val fragment: VirtualCardsFragment) : Function1<Any?, Unit> {

    override operator fun invoke(value: Any?) {


        when(action) {

            0 -> fragment.viewModel.viewModelScope.launch(block = SaveVirtualCardUsersJob(value as List<*>, null) as suspend CoroutineScope.() -> Unit)

            //VIRTUAL CARD SELECTED (number/info):
            else -> {

                val cardVid = value as String

                // The card number comes from getCardNumberSafe. If no visual info is stored for
                // the id, or the state is null, the sheet gets VirtualCardVisualInfo with an empty
                // string and 0.
                fragment.mVirtualCardBottomSheetDialogViewer

                    .showVirtualCardSheet(cardVid,

                        fragment.viewModel.getCardNumberSafe(cardVid),

                        (fragment.viewModel.cardNumbersState.value as HashMap<String, VirtualCardVisualInfo>?)?.get(cardVid) ?: VirtualCardVisualInfo("", 0))

            }

        }




    }


}
