/*
 * Confirms a signup code. A four-character code marks the view model as sent, runs a card request
 * sync on the IO dispatcher, then sets loading. Failures are sorted by ApiException code into
 * resend, error-message or generic error state.
 */
package app.ui

import app.card.sync.CardRequestSync
import app.api.ApiException
import app.events.CardActionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.SignupConfirmFragmentViewModel
import kotlin.coroutines.coroutineContext

class ConfirmCodeCoroutine(
    private val code: String?,
    private val viewModel: SignupConfirmFragmentViewModel
) {
     suspend fun run() {

        // A null code ends the run without touching any view-model state.
        val code = code ?: return


        try {
            // Codes of any other length are ignored: no state changes and no error is reported.
            if (code.length == 4) {

                viewModel.isCodeSent.value = true
                viewModel.isError.value = false

                withContext(Dispatchers.IO) {
                    CardRequestSync(
                        viewModel.cityExport.apiSessionWorker,
                        code
                    ).sync()
                }

                // Reached only after sync() returns normally; an exception skips this line and
                // goes to the catch block.
                viewModel.isLoading.value = true
            }

        } catch (e: Exception) {

            // State is updated only while the coroutine is still active, so a cancelled run leaves
            // the view model as it was.
            if (coroutineContext.isActive) {

                viewModel.isCodeSent.value = false
                val state = viewModel

                // Code 4 enables resend. Codes 100 to 199 (e.g. 150) are published as the error
                // message value. Anything else, including other ApiException codes, sets the
                // generic error flag and posts the exception as a CardActionEvent with its second
                // flag true.
                if (e is ApiException && e.code == 4) {

                    state.isResendEnabled.value = true

                } else if (e is ApiException &&
                    e.code >= 100 &&
                    e.code < 200
                ) {
                    state.errorMessage.value = e.code
                } else {
                    state.isError.value = true
                    state.phone.value =
                        CardActionEvent(e, true)
                }
            }
        }


    }
}
