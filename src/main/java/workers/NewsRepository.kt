package workers

/** The news repository under the name the worker registry uses. */
typealias NewsRepository = app.card.sync.NewsRepository
