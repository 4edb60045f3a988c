package app.adapters

/** The home screen's pinned-news strip. */
typealias PinnedNewsAdapter = app.cardlist.NewsAdapter
