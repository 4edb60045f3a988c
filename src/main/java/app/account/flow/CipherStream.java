/*
 * Declares two suspending calls: fetchAbout takes a mode string and yields
 * ApiResponse<AboutResponseData>, and getOfferUrl takes nothing and yields
 * ApiResponse<OfferResponseData>.
 */
package app.account.flow;

public interface CipherStream {
    Object fetchAbout(String mode, kotlin.coroutines.Continuation<? super ru.cyvezo.transport.api.models.ApiResponse<ru.cyvezo.transport.api.models.info.AboutResponseData>> continuation);

    Object getOfferUrl(kotlin.coroutines.Continuation<? super ru.cyvezo.transport.api.models.ApiResponse<ru.cyvezo.transport.api.models.info.OfferResponseData>> continuation);
}
