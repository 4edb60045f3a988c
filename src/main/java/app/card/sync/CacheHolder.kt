package app.card.sync

/** The cache loaders read the map DAO of the repository. */
typealias CacheHolder = MapRepositoryImpl
