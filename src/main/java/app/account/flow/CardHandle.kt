package app.account.flow

/** The card calls of the backend under the name the card-key steps use. */
typealias CardHandle = CardHelper
