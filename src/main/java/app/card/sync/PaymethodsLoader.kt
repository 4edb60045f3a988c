package app.card.sync

import app.account.flow.PaymethodsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymethodsLoader(
    private val paymethodsHelper: PaymethodsHelper
) {
    /**
     * The helper call runs on the IO dispatcher, not the caller's thread.
     */
    suspend fun loadPaymethods(): Any = withContext(Dispatchers.IO) {
        paymethodsHelper.loadPaymethods()
    }
}
