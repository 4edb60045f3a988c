package ru.cyvezo.transport.api.models.banner

/**
 * Банеры. Ответ на запрос списка доступных картинок баннера для пользователя.
 */
data class BannersListResponseData(
    val bannersList: List<BannerListItem>,
)
