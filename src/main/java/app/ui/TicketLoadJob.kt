/*
 * Loads the selected ticket into TicketViewModel and drives its isLoading flag around the fetch.
 * The fetch runs only when App.debugMode is set, using the URL list when it has entries and the
 * single url otherwise, both on the IO dispatcher. Any exception stops loading and sets
 * selectedTicket to an empty string.
 */
package app.ui

import app.card.sync.ticketUrlCoroutine
import app.card.sync.TicketUrlFetch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.TicketViewModel

class TicketLoadJob(
    private val viewModel: TicketViewModel,
    private val ticketurls: List<String?>?,
    private val positionUrl: Int,
    private val url: String?,
) { // TICKET

    suspend fun run() {
        try {
            // Loading is flagged true only when the URL list is null or empty.
            viewModel.isLoading.value = ticketurls.isNullOrEmpty()

            if (App.debugMode){
                val cityExport = viewModel.cityExport
                val ticketWorker = cityExport.ticketWorker
                viewModel.selectedTicket
                    .value = when {
                    !ticketurls.isNullOrEmpty() -> {
                        withContext(Dispatchers.IO) {
                            // Null entries are dropped before the fetch, while positionUrl is
                            // passed through unchanged.
                            TicketUrlFetch(
                                ticketWorker,
                                positionUrl,
                                ticketurls.filterNotNull()
                            ).invoke()
                        }
                    }

                    else -> {
                        withContext(Dispatchers.IO) {
                            // A null url makes the non-null assertion throw, which lands in the
                            // catch below.
                            ticketUrlCoroutine(
                                ticketWorker,
                                positionUrl,
                                (url)!!
                            )
                        }
                    }
                }
                viewModel.isLoading.value = false
            }else{
                viewModel.isLoading.value = false
            }
        } catch (e: Exception) {
            viewModel.isLoading.value = false
            viewModel.selectedTicket.value = ""
        }
    }
}
