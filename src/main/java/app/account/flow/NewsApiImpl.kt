package app.account.flow

/** The news data source implementation under the name the news cache uses. */
internal typealias NewsApiImpl = NewsRepository
