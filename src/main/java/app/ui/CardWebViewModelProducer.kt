package app.ui

/** Activity-scoped view-model store/extras/factory producer of the card web screen. */
typealias CardWebViewModelProducer = ActivityViewModelLambda
