/*
 * Loads FAQ entries into the view model, with the loading flag set around the work. When the
 * feature is off, an empty list is published and faqAllowed is cleared. Otherwise an optional sync
 * runs, then the load runs on the IO dispatcher, and faqAllowed records whether any entries came
 * back.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import android.util.Log
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.FaqViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

class FaqLoader(private val viewModel: FaqViewModel) {
    suspend fun load() {
        viewModel.isLoading.value = true
        
        if (!FeatureFlags.isFaqEnabled()) {
            viewModel.faqs.value = emptyList()
            FeatureFlags.faqAllowed = false
            viewModel.isLoading.value = false
            return
        }
        
        try {
            if (App.mapEnabled) {
                withContext(Dispatchers.IO) {
                    viewModel.cityExport.faqWorker.syncFaqs(AppUtils.sessionKey(), SecureSettings.getCity(), AppState.regionId)
                }
            }
        } catch (e: Exception) {
            // A failed sync is logged only while the coroutine is still active, so cancellation is
            // not reported. Loading still goes ahead afterwards.
            if (coroutineContext.isActive) {
                Log.w("FaqLoader", "FAQ sync failed", e)
            }
        }
        
        // Load errors reach the caller, but the finally block still clears the loading flag.
        try {
            val faqs = withContext(Dispatchers.IO) {
                viewModel.cityExport.faqWorker.loadFaqs(AppUtils.sessionKey(), SecureSettings.getCity(), AppState.regionId)
            }
            viewModel.faqs.value = faqs
            FeatureFlags.faqAllowed = faqs.isNotEmpty()
        } finally {
            viewModel.isLoading.value = false
        }
    }
}
