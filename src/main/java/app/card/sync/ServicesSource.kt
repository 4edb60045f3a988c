package app.card.sync

import app.account.flow.ChunkSource

/** The services worker: the region's city services list. */
class ServicesSource(val servicesHelper: ChunkSource)
