/*
 * Wraps the favorite-card source that the card coroutines cast and call.
 */
package app.card.sync

import app.account.flow.FavoriteCardsSource

class FavoriteCardsHolder (
        val favoriteCardsHelper: FavoriteCardsSource
)
