/*
 * Runs MarkNewsReadJob for the given type against the news worker on the IO dispatcher, suspending
 * until it finishes.
 */
package app.ui

import app.card.sync.MarkNewsReadJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.NewsViewModel

class NewsRefreshJob(val viewModel: NewsViewModel, val type: Int) {


    suspend operator fun invoke() {

        withContext(Dispatchers.IO) { MarkNewsReadJob(viewModel.cityExport.newsWorker, type).run() }

    }
}
