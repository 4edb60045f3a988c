/*
 * Launches app updates through an external store app in two steps per public method. First it
 * binds the store's update service through UpdateServiceConnection and runs awaitConnected under a
 * time limit. Then it starts an update activity from an Intent and suspends until the ReviewResult
 * wrapped around the continuation resumes it. bindUpdateService in the companion does the binding:
 * it checks that one of the two store packages is installed and that the check-update action
 * resolves to a service, and reports either failure to the callback instead of binding.
 */
package appupdate

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import app.dispatch.runSuspending
import app.install.PackageChecker
import app.review.ReviewResult
import app.review.ReviewResultCallback
import app.rustore.errors.RuStoreStatusException
import app.util.firstComponent
import kotlin.jvm.internal.w_2
import kotlinx.coroutines.suspendCancellableCoroutine
import ru.rustore.sdk.appupdate.model.AppUpdateInfo

internal class StoreAppUpdater(
    val context: Context,
    val bundler: AppUpdateBundler
) {
    suspend fun startFlexibleUpdate(updateType: Int) {
        val connection = UpdateServiceConnection(this, 0)
        var boundConnection: ServiceConnection? = null
        // Wait for the update service first; give up after the timeout.
        runSuspending(
            ACTION_TIMEOUT,
            { boundConnection?.let { context.unbindService(it) } },
        ) {
            boundConnection = connection
            connection.awaitConnected(context)
        }
        suspendCancellableCoroutine<Unit> {
            try {
                // This is the same installed-package check as in bindUpdateService. With neither
                // package present, no activity starts and the failure goes to w_2.D along with the
                // continuation.
                if (!PackageChecker.isPackageInstalled(context, RUSTORE_QA_PACKAGE) &&
                    !PackageChecker.isPackageInstalled(context, RUSTORE_PACKAGE)
                ) {
                    w_2.D(it, RuStoreStatusException(2))
                    return@suspendCancellableCoroutine
                }

                val intent = Intent(INTENT_FLEXIBLE_UPDATE)
                intent.putExtra(EXTRA_RUN_INSTALL, true)
                intent.putExtra(EXTRA_PACKAGE_NAME, context.packageName)
                intent.putExtra(EXTRA_UPDATE_TYPE, updateType)
                // The ReviewResult wraps this continuation, so the method stays suspended until
                // that callback resumes it. A throw while building or starting the intent is
                // passed to w_2.D instead of escaping the coroutine body.
                context.startUpdateActivity(intent, ReviewResult(it, 2))
            } catch (exception: Throwable) {
                w_2.D(it, exception)
            }
        }
    }

    suspend fun startUpdateFlow(info: AppUpdateInfo): Int {
        val connection = UpdateServiceConnection(this, 1)
        var boundConnection: ServiceConnection? = null
        runSuspending(
            ACTION_TIMEOUT,
            { boundConnection?.let { context.unbindService(it) } },
        ) {
            boundConnection = connection
            connection.awaitConnected(context)
        }
        return suspendCancellableCoroutine<Int> {
            try {
                val internalInfo = Intent(INTENT_FLEXIBLE_UPDATE)
                val bundle = AppUpdateBundler.toBundle(info)
                internalInfo.putExtras(bundle)

                context.startUpdateActivity(intent = internalInfo, callback = ReviewResult(it, 1))
                // Runs only after startUpdateActivity returns without throwing.
                info.markIsUsed()
            } catch (exception: Throwable) {
                w_2.D(it, exception)
            }
        }
    }

    companion object {
        private const val ACTION_TIMEOUT = 20000L
        private const val INTENT_FLEXIBLE_UPDATE = "ru.vk.store.FlexibleAppUpdate"
        private const val INTENT_CHECK_UPDATE = "ru.vk.store.provider.appupdate.RemoteAppUpdateFlowProvider"
        private const val EXTRA_RUN_INSTALL = "RUN_INSTALL"
        private const val EXTRA_PACKAGE_NAME = "PACKAGE_NAME"
        private const val EXTRA_UPDATE_TYPE = "AppUpdateType"
        private const val RUSTORE_QA_PACKAGE = "ru.vk.store.qa"
        private const val RUSTORE_PACKAGE = "ru.vk.store"

        fun bindUpdateService(
            context: Context,
            callback: ReviewResultCallback,
            connection: ServiceConnection
        ) {
            if (!PackageChecker.isPackageInstalled(context, RUSTORE_QA_PACKAGE) &&
                !PackageChecker.isPackageInstalled(context, RUSTORE_PACKAGE)
            ) {
                callback.invoke(RuStoreStatusException(2))
                return
            }

            val queryIntent = Intent(INTENT_CHECK_UPDATE)
            // From TIRAMISU on, the ResolveInfoFlags overload is used, and older versions use the
            // deprecated int one; both pass no flags.
            val queryResult =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.queryIntentServices(
                        queryIntent,
                        PackageManager.ResolveInfoFlags.of(0L)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.queryIntentServices(queryIntent, 0)
                }
            val targetComponent = queryResult.firstComponent

            if (targetComponent == null) {
                callback.invoke(RuStoreStatusException(3))
                return
            }

            // Setting the resolved component makes the intent explicit; bindService rejects
            // implicit service intents with IllegalArgumentException.
            queryIntent.component = targetComponent

            // BIND_AUTO_CREATE creates the service if it is not running. From here on the outcome
            // reaches the connection, not the callback.
            context.bindService(queryIntent, connection, Context.BIND_AUTO_CREATE)
        }
    }
}
