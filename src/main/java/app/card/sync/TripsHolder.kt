package app.card.sync

import app.account.flow.TripsSource

/**
 * Holds the TripsSource and carries no other state or behavior.
 */
class TripsHolder (
        val tripsHelper: TripsSource
)
