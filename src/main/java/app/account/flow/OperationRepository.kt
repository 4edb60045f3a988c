/*
 * Gives single-operation lookup and paged operation lists the same gate, fetch and retry sequence
 * as the news repository, but every gate call passes true. Two of the three methods share
 * OperationsListDataSource: the unfiltered list reuses the list call with a null query. Nothing is
 * cached, and each retry starts again from the session check.
 */
package app.account.flow

import app.analytics2.SecureSettings
import app.continuation.OperationDataSource
import app.continuation.OperationsListDataSource
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.operation.OperationResponseData
import ru.cyvezo.transport.api.models.operation.OperationsListResponseData

/**
 * Репозиторий операций: реализует ApiService2, перед каждым запросом проверяет сессию
 * и делегирует запрос OperationDataSource или OperationsListDataSource. При статусе 6
 * (если refreshRegionId() возвращает true) заново авторизуется и повторяет запрос.
 */
internal class OperationRepository(
    private val sessionHelper: SessionHelper,
    private val operationRequest: OperationDataSource,
    private val operationsListRequest: OperationsListDataSource,
) : ApiService2 {
    /**
     * rowguid is an Int passed straight to getOperation2, and the retry reuses it.
     */
    override suspend fun getOperation(rowguid: Int): ApiResponse<OperationResponseData> {
        val gatedHelper = sessionHelper as LoginGatedSessionHelper
        // true is passed for every operation call, unlike the news calls, and a nonzero status
        // returns before any request.
        val sessionCheck = gatedHelper.checkSession(true)
        if (sessionCheck.status != 0) {
            return ApiResponse.result(sessionCheck.status)
        }

        val operationResponse = operationRequest.getOperation2(rowguid)
        // The retry condition matches the news methods: refreshRegionId() must return true and the
        // status must be exactly 6.
        if (!SecureSettings.appState.refreshRegionId() || operationResponse.status != 6) {
            return operationResponse
        }

        val reauthResponse = gatedHelper.loginHelper.reauthenticate()
        return if (reauthResponse.status != 0) {
            ApiResponse.result(reauthResponse.status)
        } else {
            getOperation(rowguid)
        }
    }

    /**
     * query may be null and is forwarded as is. With null this behaves like getOperations, except
     * that a retry re-enters this method.
     */
    override suspend fun getOperationsFiltered(page: Int, perPage: Int, query: String?): ApiResponse<OperationsListResponseData> {
        val gatedHelper = sessionHelper as LoginGatedSessionHelper
        val sessionCheck = gatedHelper.checkSession(true)
        if (sessionCheck.status != 0) {
            return ApiResponse.result(sessionCheck.status)
        }

        val operationsResponse = operationsListRequest.getOperationsList(page, perPage, query)
        if (!SecureSettings.appState.refreshRegionId() || operationsResponse.status != 6) {
            return operationsResponse
        }

        // A nonzero re-login status replaces the 6; on status 0 the call repeats with the same
        // page, perPage and query.
        val reauthResponse = gatedHelper.loginHelper.reauthenticate()
        return if (reauthResponse.status != 0) {
            ApiResponse.result(reauthResponse.status)
        } else {
            getOperationsFiltered(page, perPage, query)
        }
    }

    override suspend fun getOperations(page: Int, perPage: Int): ApiResponse<OperationsListResponseData> {
        val gatedHelper = sessionHelper as LoginGatedSessionHelper
        val sessionCheck = gatedHelper.checkSession(true)
        if (sessionCheck.status != 0) {
            return ApiResponse.result(sessionCheck.status)
        }

        // The query is fixed to null, so this returns the unfiltered list from the same source.
        val operationsResponse = operationsListRequest.getOperationsList(page, perPage, null)
        if (!SecureSettings.appState.refreshRegionId() || operationsResponse.status != 6) {
            return operationsResponse
        }

        val reauthResponse = gatedHelper.loginHelper.reauthenticate()
        return if (reauthResponse.status != 0) {
            ApiResponse.result(reauthResponse.status)
        } else {
            // The retry re-enters getOperations and not the filtered variant, so the query stays
            // null.
            getOperations(page, perPage)
        }
    }
}
