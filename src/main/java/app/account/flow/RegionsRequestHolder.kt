package app.account.flow

import app.regions.RegionsListRequest

/**
 * Instance holder
 */
class RegionsRequestHolder(
    val regionsApi: RegionsListRequest,
) { val fetcher get() = regionsApi }
