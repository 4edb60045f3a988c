package appupdate

/** The update SDK's entry for one app; it reports the SDK in use through [sdkInfoReporter]. */
class AppUpdateManager(val sdkInfoReporter: SdkInfoReporter)
