package appupdate

import android.os.Bundle
import ru.rustore.sdk.appupdate.model.AppUpdateInfo

/** Packs an update info into the extras the store's update screen reads. */
object AppUpdateBundler {
    const val KEY_UPDATE_AVAILABILITY = "updateAvailability"
    const val KEY_INSTALL_STATUS = "installStatus"
    const val KEY_AVAILABLE_VERSION_CODE = "availableVersionCode"
    const val KEY_PACKAGE_NAME = "packageName"

    @JvmStatic
    fun toBundle(info: AppUpdateInfo): Bundle = Bundle().apply {
        putInt(KEY_UPDATE_AVAILABILITY, info.updateAvailability)
        putInt(KEY_INSTALL_STATUS, info.installStatus)
        putLong(KEY_AVAILABLE_VERSION_CODE, info.availableVersionCode)
        putString(KEY_PACKAGE_NAME, info.packageName)
    }
}
