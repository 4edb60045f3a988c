/*
 * Fetches the ticket URL from the city worker into events and sets isLoading to true, then back to
 * false. On failure both are reset without reporting an error.
 */
package app.ui

import ru.cyvezo.transport.fragment.TicketViewModel

internal class TicketLoadCoroutine(
    private val viewModel: TicketViewModel
) {

    suspend fun load() {
        val events = viewModel.events
        val isLoading = viewModel.isLoading
        try {
            isLoading.value = true
            val cipurseMetrocardWorker = viewModel.cityExport.ticketWorker
            events.value =
                cipurseMetrocardWorker.getTicketUrl()
            isLoading.value = false
            // Clearing events right after setting it leaves the URL there only briefly, so it is
            // not kept for later readers.
            events.value = null
        } catch (e: Exception) {
            isLoading.value = false
            events.value = null
        }
    }
}
