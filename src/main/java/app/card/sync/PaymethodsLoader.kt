package app.card.sync

import app.account.flow.PaymethodsHelper
import app.api.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem

class PaymethodsLoader(
    val paymethodsHelper: PaymethodsHelper
) {
    /**
     * The helper call runs on the IO dispatcher, not the caller's thread. A non-zero status is
     * thrown as ApiException; a missing body is an empty list.
     */
    suspend fun loadPaymethods(): List<PaymethodItem> = withContext(Dispatchers.IO) {
        val response = paymethodsHelper.loadPaymethods()
        if (response.status != 0) throw ApiException(response.status)
        response.data?.paymethods ?: emptyList()
    }
}
