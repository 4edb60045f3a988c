/*
 * Fetches the offer URL through the service's info helper and, on a status counted as success,
 * writes it into the shared holder, turning missing data or a missing URL into an empty string.
 */
package ru.cyvezo.transport

import kotlin.jvm.internal.Ref
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.info.OfferResponseData

/**
 * Загрузка урла с нначинкой договора
 */
internal class LoadOfferUrlJob(cardService: CardService, private val urlHolder: Ref.ObjectRef<String>) {

    private val service = cardService

    suspend fun execute() {

        try {

            val infoHelper = service.infoHelper

            val response = infoHelper.getOfferUrl()


            //Статусы 0 и 7 считаются успешными
            if ((response as ApiResponse<*>).status == 0 || response.status == 7) {

                val data = response.data as OfferResponseData?
                val url = data?.url ?: ""

                // On any other status or an exception the holder keeps whatever value it already
                // had.
                urlHolder.element = url

            }

        } catch (e: Exception) {
            // Ошибки игнорируются
        }

    }

}
