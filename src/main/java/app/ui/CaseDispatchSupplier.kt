/*
 * Runs a parameterless action on target, with kind choosing the branch, casting target to the type
 * that branch needs and returning that branch's result, or Unit for side-effect branches. Branches
 * include delegating to other suppliers, producing data-store files with checks, reading manifest
 * meta-data and version names, sending an SDK-info metrics event and opening a metrics database.
 * If kind and target do not match, the cast throws ClassCastException. Nothing is cached, so each
 * invoke repeats its work.
 */
package app.ui

import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.ViewModelStoreOwner
import app.compat.LibraryCalls
import appupdate.AppUpdateManager
import appupdate.SdkEnvironment
import appupdate.SdkInfoReporter
import com.vk.push.core.data.source.ManifestDataSource
import com.vk.push.core.filedatastore.FileDataSource
import config.AppVersionReader
import config.PushConfigReader
import events.SignalOwner
import format.SdkTypeNames
import java.io.File
import java.net.URI
import metrics.AppVersion
import metrics.FlushTask
import metrics.Holder
import metrics.MetricsDatabaseHelper
import prefs.PreferencesFileProducer
import push.NotificationDefaults
import ru.rustore.sdk.metrics.MetricsEvent
import serialization.PreferencesFormat
import storage.FileDataStore
import tasks.ResumableTask

/** Zero-argument callback whose action on [target] is chosen by [kind]. */
class CaseDispatchSupplier(
    val target: Any,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> (target as ViewModelOwnerSource).invoke()
        1 -> (target as ViewModelOwnerSupplier).invoke()
        2 -> (target as ViewModelOwnerProvider<*>).invoke()
        3 -> (target as ViewModelOwnerLookup).invoke()
        4 -> (target as ViewModelOwnerLocator).invoke()
        5 -> (target as ViewModelOwnerResolver).invoke()
        6 -> target as ViewModelHostScreen
        // Kinds 7 and 9 forward to another CaseDispatchSupplier, so a chain of them resolves at
        // the first branch that does not delegate.
        7 -> (target as CaseDispatchSupplier).invoke()
        8 -> target as ViewModelHostPanel
        9 -> (target as CaseDispatchSupplier).invoke()
        10 -> (target as ViewModelOwnerFinder).invoke()
        11 -> (target as ViewModelOwnerGetter).invoke()
        12 -> ManifestDataSource.`_access$getMetaDataBundle`(target as ManifestDataSource)
        13 -> FileDataSource.`_access$getOrCreateFile`(target as FileDataSource)
        14 -> {
            // Kind 14 records the produced file's absolute path in a shared set under a lock, so a
            // second store on the same path fails here. Paths are compared as plain strings.
            val producedFile = (target as FileDataStore).produceFile.invoke() as File
            val absolutePath = producedFile.absolutePath
            synchronized(FileDataStore.activeFilesLock) {
                if (FileDataStore.activeFiles.contains(absolutePath)) {
                    throw IllegalStateException(
                        "There are multiple DataStores active for the same file: " + producedFile + ". You should" +
                            " either maintain your DataStore as a singleton or confirm that there is no" +
                            " two DataStore's active on the same file (by confirming that the scope is" +
                            " cancelled).",
                    )
                }
                FileDataStore.activeFiles.add(absolutePath)
            }
            producedFile
        }
        15 -> {
            val reader = target as PushConfigReader
            // Kind 15 reads the application meta-data. The icon and the color are each null unless
            // their key is present, because Bundle.getInt would otherwise return 0. The channel id
            // is null when the key is absent or there is no meta-data.
            val applicationInfo = (reader.context as android.content.Context).packageManager
                .getApplicationInfo((reader.context as android.content.Context).packageName, PackageManager.GET_META_DATA)
            val metaData = applicationInfo.metaData
            NotificationDefaults(
                if (metaData != null && metaData.containsKey("ru.rustore.sdk.pushclient.default_notification_icon")) {
                    metaData.getInt("ru.rustore.sdk.pushclient.default_notification_icon")
                } else {
                    null
                },
                if (metaData != null && metaData.containsKey("ru.rustore.sdk.pushclient.default_notification_color")) {
                    metaData.getInt("ru.rustore.sdk.pushclient.default_notification_color")
                } else {
                    null
                },
                metaData?.getString("ru.rustore.sdk.pushclient.default_notification_channel_id"),
            )
        }
        16 -> {
            val producedFile = (target as PreferencesFileProducer).invoke() as File
            // Kind 16 compares the text after the last dot, or empty if the name has no dot, with
            // the preferences extension; for example, settings.txt yields txt and is rejected
            // unless that is the required extension.
            if (producedFile.name.substringAfterLast('.', "") != PreferencesFormat.fileExtension()) {
                throw IllegalStateException(
                    "File extension for file: $producedFile does not match required extension for" +
                        " Preferences file: ${PreferencesFormat.fileExtension()}",
                )
            }
            producedFile
        }
        17 -> {
            val task = target as ResumableTask
            kotlin.jvm.internal.w_2.C(task, Unit)
            Unit
        }
        // Kind 18 uses trySend, which does not suspend; the send result is discarded.
        18 -> {
            (target as SignalOwner).channel.trySend(Unit)
            Unit
        }
        19 -> {
            val type = SdkEnvironment.create(null).type
            mapOf(
                Pair("sdkName", "ru.rustore.sdk:appupdate"),
                Pair("sdkType", SdkTypeNames.nameOf(type)),
                Pair("sdkVersion", "3.0.0"),
            )
        }
        20 -> {
            val owner = target as AppVersionReader
            // Kind 20 returns the installed version name or null, because runCatching turns any
            // failure into null. API 33 and above use the PackageInfoFlags overload.
            runCatching {
                val packageManager = (owner.context as android.content.Context).packageManager
                val packageName = (owner.context as android.content.Context).packageName
                val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(0),
                    )
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(packageName, 0)
                }
                packageInfo.versionName
            }.getOrNull()
        }
        21 -> sendSdkInfo()
        22 -> {
            // Kinds 22 to 24 pass members by their string names to LibraryCalls instead of calling
            // them directly.
            LibraryCalls.set(target, "blockRunner", null)
            Unit
        }
        23 -> LibraryCalls.callStatic(Class.forName("androidx.lifecycle.SavedStateHandleSupport"), "getSavedStateHandlesVM", target as ViewModelStoreOwner)
        24 -> LibraryCalls.call(target as androidx.room.SharedSQLiteStatement, "createNewStatement")
        25 -> {
            val runnable = target as Runnable
            runnable.run()
        }
        26 -> {
            val holder = target as Holder
            val database = (holder.value as MetricsDatabaseHelper).writableDatabase
            database.enableWriteAheadLogging()
            database
        }
        27 -> {
            val owner = target as Holder
            runCatching {
                val packageManager = (owner.value as android.content.Context).packageManager
                val packageName = (owner.value as android.content.Context).packageName
                val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(0),
                    )
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(packageName, 0)
                }
                // Unlike kind 20, a null version name throws inside runCatching, so both a failed
                // lookup and a missing name give null rather than an AppVersion.
                val versionName = packageInfo.versionName
                    ?: throw IllegalArgumentException("Required value was null.")
                AppVersion(versionName)
            }.getOrNull()
        }
        // Every kind above 28, and any negative kind, falls to the else branch, which resolves the
        // custom-event batch path against the stats host and returns it as a URL.
        28 -> Unit.also { (target as FlushTask).worker.process() }
        else -> URI("https://stats.rustore.ru").resolve("/v1/send_custom_event_batch").toURL()
    }

    /**
     * Reads the reporter's event data at call time, so the event carries the current value, and
     * returns the sender's result unchanged.
     */
    private fun sendSdkInfo(): Any? {
        val reporter = (target as AppUpdateManager).sdkInfoReporter as SdkInfoReporter
        @Suppress("UNCHECKED_CAST")
        val eventData = reporter.eventData.value as Map<String, String>
        val tracker = reporter.metricsTracker
        val event = MetricsEvent("sdkInfo", eventData)
        return tracker.sender.send(event)
    }
}
