package app.account.flow

import app.regions.RegionsListRequest

/**
 * Instance holder
 */
internal class RegionsRequestHolder(
    val regionsListRequest: RegionsListRequest,
)
