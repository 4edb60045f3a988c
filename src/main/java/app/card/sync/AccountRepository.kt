package app.card.sync

/** The account side of the card service jobs: the login and signup helpers of AuthGateway. */
typealias AccountRepository = AuthGateway
