package app.install

import android.content.Context
import android.content.pm.PackageManager

/** Tells whether an app is installed on the device. */
object PackageChecker {
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean =
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
