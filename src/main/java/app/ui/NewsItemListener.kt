package app.ui

import ru.cyvezo.transport.api.models.news.NewsInfo

/** Receives the news item of a tapped row (null when the row had no item yet). */
typealias NewsItemListener = (NewsInfo?) -> Unit
