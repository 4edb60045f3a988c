package app.card.sync

import app.account.flow.FaqFetcher
import app.account.flow.FaqHelper
import app.analytics2.DateFormats
import ru.cyvezo.transport.api.models.faq.Faq
import ru.cyvezo.transport.cache.faq.FaqDao
import ru.cyvezo.transport.cache.faq.FaqItemDB
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Репозиторий для работы с FAQ
 * Инкапсулирует бизнес-логику загрузки и обработки FAQ данных
 */
class FaqRepository(
    private val faqHelper: FaqHelper,
    val faqDao: FaqDao
) {
    
    /**
     * Загружает отдельный FAQ вопрос
     * @param id ID FAQ вопроса для загрузки
     * @return Faq объект или null в случае ошибки
     */
    suspend fun fetchFaq(id: Int): Faq? {
        // The cast throws if faqHelper is not a FaqFetcher, and the catch below turns that into
        // null.
        return try {
            val faqResponse = (faqHelper as FaqFetcher).loadFaq(id)
            
            // Statuses 0 and 7 are both accepted as success; any other status yields null.
            if (faqResponse.status == 0 || faqResponse.status == 7) {
                val faqData = faqResponse.data

                val itemInfoPage = faqData?.question

                return itemInfoPage?.let {

                    // A missing map value defaults to 0.
                    val mapFaq = itemInfoPage.map ?: 0

                    val faq = Faq(
                        id,
                        itemInfoPage.title,
                        itemInfoPage.answer,
                        itemInfoPage.updated,
                        mapFaq
                    )
                    faq
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Загружает список FAQ вопросов из кэша
     * @param pageSize размер страницы
     * @param favorites флаг избранного
     * @param language язык
     * @return список FAQ вопросов из кэша
     */
    suspend fun fetchFaqList(
        pageSize: Int,
        favorites: Int,
        language: String
    ): List<Faq> {
        val listOfFaq = ArrayList<Faq>()
        // If reading the ids fails, whatever was collected so far is returned, possibly an empty
        // list.
        try {
            
            // Получаем FAQ из кэша
            val listOfIds = faqDao.getAllFaqIds(language, favorites, pageSize)
            listOfIds.forEach { id->
                // Ошибка по одному вопросу не прерывает загрузку остальных
                try {
                    // Each id adds at most one entry, and results keep the order of the ids.
                    val faqList: List<FaqItemDB> = faqDao.getFaq(id, language, favorites, pageSize)

                    // Преобразуем FaqItemDB в Faq
                    val arrayList = ArrayList<Faq>()
                    for (i in faqList) {
                        val simpleDateFormat = SimpleDateFormat(DateFormats.datePattern())
                        var stringDateUpdated = ""
                        try {
                            // updated is treated as epoch milliseconds and formatted with the app
                            // date pattern.
                            stringDateUpdated = simpleDateFormat.format(Date(i.updated))
                        } catch (e: ParseException) {
                        }
                        val faq = Faq(
                            i.id,
                            i.title,
                            i.answer,
                            stringDateUpdated,
                            i.map

                        )
                        arrayList.add(faq)
                    }

                    // Only the first row for each id is kept. An empty result throws here, and
                    // that id is skipped.
                    listOfFaq.add(arrayList.first())
                } catch (e: Exception) {
                }
                
            }
            return listOfFaq
            
        } catch (e: Exception) {
            return listOfFaq
        }
    }


    /** The FAQ server API (the name FaqSyncJob uses). */
    val faqApi: FaqHelper get() = faqHelper

    /** Brings the cached FAQ of [language], map and region in line with the server. */
    suspend fun syncFaqs(language: String, mapId: Int, regionId: Int) {
        kotlinx.coroutines.coroutineScope { FaqSyncJob(this@FaqRepository, language, mapId, regionId)(this) }
    }

    /** The cached FAQ of [language], map and region, in server order. */
    suspend fun loadFaqs(language: String, mapId: Int, regionId: Int): List<Faq> =
        fetchFaqList(regionId, mapId, language)
}
