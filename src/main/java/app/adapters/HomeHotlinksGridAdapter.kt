package app.adapters

/** The home screen's grid of service shortcuts. */
typealias HomeHotlinksGridAdapter = app.cardlist.ServiceMenuAdapter
