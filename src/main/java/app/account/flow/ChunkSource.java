/*
 * Declares fetchServices, a suspending call that yields ApiResponse<ServicesListResponseData>
 * through its continuation.
 */
package app.account.flow;

public interface ChunkSource {
    Object fetchServices(kotlin.coroutines.Continuation<? super ru.cyvezo.transport.api.models.ApiResponse<ru.cyvezo.transport.api.models.service.ServicesListResponseData>> continuation);
}
