package app.ui

/** Activity-scoped view-model store/extras/factory producer of the card-created screen. */
typealias CreatedCardViewModelLambda = ActivityViewModelLambda
