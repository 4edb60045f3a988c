package app.analytics2

/**
 * The signed-in user's settings as SecureSettings keeps them. regionId is the account id ("id" in
 * the regional group); every other member is AppState's (the region group and the loaded profile).
 */
class UserSettings {
    companion object {
        const val TAG = AppState.TAG

        /** Account id in the selected region group; 0 = none. */
        @JvmField var regionId: Int = 0

        var regionGroup: Int get() = AppState.regionGroup; set(v) { AppState.regionGroup = v }
        val regionIds: List<Int> get() = AppState.regionIds
        var lastId: Int get() = AppState.lastId; set(v) { AppState.lastId = v }
        var cityId: Int get() = AppState.cityId; set(v) { AppState.cityId = v }
        var key: String? get() = AppState.key; set(v) { AppState.key = v }
        var ctrlMagic: String? get() = AppState.ctrlMagic; set(v) { AppState.ctrlMagic = v }
        var pinSecure: Boolean get() = AppState.pinSecure; set(v) { AppState.pinSecure = v }
        var unregisteredMode: Boolean get() = AppState.unregisteredMode; set(v) { AppState.unregisteredMode = v }
        var pushToken: String? get() = AppState.pushToken; set(v) { AppState.pushToken = v }
        var email: String? get() = AppState.email; set(v) { AppState.email = v }
        var firstName: String? get() = AppState.firstName; set(v) { AppState.firstName = v }
        var lastName: String? get() = AppState.lastName; set(v) { AppState.lastName = v }
        var firstLaunch: Boolean get() = AppState.firstLaunch; set(v) { AppState.firstLaunch = v }
        var prfEmailNotification: Boolean get() = AppState.prfEmailNotification; set(v) { AppState.prfEmailNotification = v }
        var prfEmailNews: Boolean get() = AppState.prfEmailNews; set(v) { AppState.prfEmailNews = v }
        var prfPushNews: Boolean get() = AppState.prfPushNews; set(v) { AppState.prfPushNews = v }
        var loaded: Boolean get() = AppState.loaded; set(v) { AppState.loaded = v }
        var authenticated: Boolean get() = AppState.authenticated; set(v) { AppState.authenticated = v }
    }
}
