package app.card.sync

import app.account.flow.CardApiProvider
import app.account.flow.SessionHelper

/** Holds the app and session helpers. */
class HelperBundle(
    val appHelper: CardApiProvider,
    val sessionHelper: SessionHelper
)
