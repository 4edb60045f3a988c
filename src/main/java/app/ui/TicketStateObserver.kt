package app.ui

/** Observer of the ticket pay sheet's view-model state. */
typealias TicketStateObserver = BottomSheetObserver
