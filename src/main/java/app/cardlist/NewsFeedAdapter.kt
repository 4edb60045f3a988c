package app.cardlist

/** The paged news list adapter, as the news row click handler names it. */
typealias NewsFeedAdapter = NewsAdapter2
