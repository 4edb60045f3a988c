package ru.cyvezo.transport.api.models.banner

/**
 * Банеры. Ответ на запрос списка доступных картинок баннера для пользователя.
 */
data class BannersListResponse(
    val status: Int,
    val list: List<BannerListItem>? = null,
)
