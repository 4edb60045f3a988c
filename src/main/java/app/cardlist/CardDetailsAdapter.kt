package app.cardlist

/** The card-details holders and their click listeners belong to the virtual card list adapter. */
typealias CardDetailsAdapter = VirtualCardListAdapter2
