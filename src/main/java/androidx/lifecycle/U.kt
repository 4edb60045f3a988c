/*
 * Holds one target object in d and a selector in c, and each method casts d to the one type it
 * needs. The constructors pick that pairing: a ViewModel lookup, a list of work constraint
 * controllers, a migration index, a flag file store, a WebView provider factory, a map location
 * holder, or a resolver or client environment passed in directly. Calling a method whose cast does
 * not match what the constructor stored throws ClassCastException. A resolver instance can wrap
 * another U, and resolve then delegates down that chain.
 */
package androidx.lifecycle

import android.location.Location
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.f
import androidx.webkit.internal.o_2
import androidx.work.impl.WorkDatabase
import callbacks.ListenerAdapter
import client.HostsCall
import client.RemoteResolver
import com.vk.push.common.AppInfo
import com.vk.push.core.filedatastore.FileDataStore
import constraints.ConstraintsTag
import controllers.ConstraintController
import androidx.work.impl.constraints.controllers.*
import core.ClientEnvironment
import core.ViewModelLookup
import dbmigration.VersionMigration
import extras.EmptyExtras
import extras.Extras
import factory.ResolverFactory
import holder.ResolverHolder
import java.io.Serializable
import java.util.Objects
import java.util.TreeMap
import kotlin.reflect.KClass
import location.LocationData
import lookup.Resolver
import app.ui.CityMapFragment
import app.ui.MapSourceHolder
import bravifen.TrackerSet
import model.WorkEntry
import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import ru.brisarex.geo.data.LocationSource
import ru.brisarex.geo.data.MapError
import settings.FlagState
import util.ListHelper
import worklog.WorkLog

class U : f, o_2, LocationSource, Resolver {
    // Selects which of the merged behaviours this instance performs.
    @JvmField
    var c: Int

    // Object the selected behaviour works on.
    @JvmField
    val d: Any?

    constructor(kind: Int, target: Any?, extra: Any?) {
        this.c = kind
        this.d = target
    }

    /**
     * Maps a profile install result code to its name, then hands the code to the receiver in d.
     * Codes 9 and any unknown code map to an empty string. For example, code 2 logs
     * "RESULT_ALREADY_INSTALLED" and sets result code 2.
     */
    override fun a(
        code: Int,
        data: Serializable?,
    ) {
        val message: String = when {
            code == 1 -> {
                "RESULT_INSTALL_SUCCESS"
            }
            code == 2 -> {
                "RESULT_ALREADY_INSTALLED"
            }
            code == 3 -> {
                "RESULT_UNSUPPORTED_ART_VERSION"
            }
            code == 4 -> {
                "RESULT_NOT_WRITABLE"
            }
            code == 5 -> {
                "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            }
            code == 6 -> {
                "RESULT_BASELINE_PROFILE_NOT_FOUND"
            }
            code == 7 -> {
                "RESULT_IO_EXCEPTION"
            }
            code == 8 -> {
                "RESULT_PARSE_EXCEPTION"
            }
            code == 10 -> {
                "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            }
            code == 11 -> {
                "RESULT_DELETE_SKIP_FILE_SUCCESS"
            }
            else -> {
                ""
            }
        }
        // Codes 6, 7 and 8 are not logged here, and data is cast to Throwable for them, so passing
        // any other non-null object with those codes throws.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            data as Throwable?
        }
        (this.d as ProfileInstallReceiver).setResultCode(code)
    }

    override fun activate() {
        when ((this.d as MapSourceHolder).kind) {
            0 -> {
                TODO()
            } else -> {
                TODO()
            }
        }
    }

    /**
     * With c 17, the RemoteResolver in d answers. With 19, another U in d answers using its own c,
     * so resolvers can be chained. Any other c invokes the factory on each call and asks the
     * resulting holder's resolver.
     */
    override suspend fun resolve(value: String): Result<Any?> {
        return when (this.c) {
            17 -> (this.d as RemoteResolver).resolve(value)
            19 -> (this.d as U).resolve(value)
            else -> {
                val resolverHolder = (this.d as ResolverFactory).invoke() as ResolverHolder
                resolverHolder.resolver.resolve(value)
            }
        }
    }

    override fun c() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Returns the feature names reported by the WebView provider factory held in d.
     */
    override fun d(): Array<String> {
        return (d as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    override fun deactivate() {
    }

    /**
     * Wraps the single host into a list and runs one HostsCall with the environment's context and
     * logger.
     */
    suspend fun e(host: AppInfo): Result<Any?> {
        val environment = d as ClientEnvironment
        val hosts = ListHelper.wrap(host)
        return HostsCall(environment.context, hosts, environment.logger).execute()
    }

    /**
     * Reads the stored flag, treating a missing file as false, and writes the new value every
     * time. Returns true only if the value changed and the write reported success. Stored true,
     * enabled false, write ok gives true. Nothing stored and enabled false gives false, even
     * though the file is written.
     */
    suspend fun f(enabled: Boolean): Boolean {
        val stored = (d as FileDataStore<FlagState>).read() as FlagState?
        val previous: Boolean = stored?.enabled ?: false
        val written = (d as FileDataStore<FlagState>).write(FlagState(enabled)) as Boolean
        return previous != enabled && written
    }

    /**
     * Indexes migrations by start version, then by end version. The outer map keeps insertion
     * order, and each TreeMap is sorted by end version. Adding 1→3 then 1→2 gives key 1 → {2, 3}.
     * A second migration with the same start and end replaces the first.
     */
    fun g(vararg migrations: VersionMigration) {
        for (migration: VersionMigration in migrations) {
            val startVersion: Int = migration.startVersion
            val byStartVersion = d as LinkedHashMap<Int, TreeMap<Int, VersionMigration>>

            val targetMap: TreeMap<Int, VersionMigration> = byStartVersion.getOrPut(startVersion) { TreeMap() }
            val endVersion: Int = migration.endVersion

            if (targetMap.containsKey(endVersion)) {
                Objects.toString(targetMap[endVersion])
                migration.toString()
            }
            targetMap[endVersion] = migration
        }
    }

    /**
     * The factory's objects are typed for the WebView provider's classloader, so
     * castToSuppLibClass wraps each one as the support library boundary interface. The two getters
     * below do the same.
     */
    override fun getDropDataProvider(): DropDataContentProviderBoundaryInterface {
        val provider = (d as WebViewProviderFactoryBoundaryInterface).dropDataProvider
        val boundaryClass = DropDataContentProviderBoundaryInterface::class.java
        val converted = BoundaryInterfaceReflectionUtil.castToSuppLibClass(boundaryClass, provider)
        return converted as DropDataContentProviderBoundaryInterface
    }

    override fun getStatics(): StaticsBoundaryInterface {
        val statics = (d as WebViewProviderFactoryBoundaryInterface).statics
        val boundaryClass = StaticsBoundaryInterface::class.java
        val converted = BoundaryInterfaceReflectionUtil.castToSuppLibClass(boundaryClass, statics)
        return converted as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        val converter = (d as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
        val boundaryClass = WebkitToCompatConverterBoundaryInterface::class.java
        val converted = BoundaryInterfaceReflectionUtil.castToSuppLibClass(boundaryClass, converter)
        return converted as WebkitToCompatConverterBoundaryInterface
    }

    /**
     * Returns true only when no controller reports the entry as constrained. Otherwise it logs the
     * controllers' simple class names in list order and returns false. With an empty controller
     * list the result is always true.
     */
    fun h(workEntry: WorkEntry): Boolean {
        val allControllers = d as List<ConstraintController>
        val constrained = ArrayList<ConstraintController>()
        for (controller in allControllers) {
            if (controller.isConstrained(workEntry)) {
                constrained.add(controller)
            }
        }
        if (!constrained.isEmpty()) {
            WorkLog.get().debug(
                ConstraintsTag.get(),
                "Work " + workEntry.id + " constrained by " + constrained.joinToString(transform = { it.javaClass.simpleName })
            )
        }
        return constrained.isEmpty()
    }

    /**
     * The key is built from the qualified class name, so every request for the same class hits the
     * same store entry. Local and anonymous classes have no qualified name and are rejected.
     */
    fun i(modelClass: KClass<*>): ViewModel {
        val canonicalName = modelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return (d as ViewModelLookup).obtain(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
    }

    override fun setMapErrorListener(onMapError: (MapError) -> Unit) {
        ListenerAdapter(1, onMapError)
        when ((d as MapSourceHolder).kind) {
            0 -> TODO()
            else -> TODO()
        }
    }

    constructor(target: Any?, kind: Int) {
        this.c = kind
        this.d = target
    }

    /**
     * Selector 21 marks this as the flag store used by f.
     */
    constructor(storage: FileDataStore<FlagState>) {
        this.c = 21
        this.d = storage
    }

    constructor(workDatabase: WorkDatabase) {
        this.c = 10
        this.d = workDatabase
    }

    /**
     * Uses EmptyExtras when no creation extras are supplied.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory) : this(store, factory, EmptyExtras)

    /**
     * Both holder kinds push one snapshot of the owner's current user location into the listener.
     * If no location is known yet, every field of the snapshot is null.
     */
    override fun activate(listener: (LocationData) -> Unit) {
        val adapter = ListenerAdapter(0, listener)
        val holder = d as MapSourceHolder
        when (holder.kind) {
            0 -> {
                val owner: CityMapFragment = holder.owner
                val data = LocationData(
                    (owner.mapViewModel.userLocation.value as Location?)?.latitude,
                    (owner.mapViewModel.userLocation.value as Location?)?.longitude,
                    (owner.mapViewModel.userLocation.value as Location?)?.speed,
                    (owner.mapViewModel.userLocation.value as Location?)?.bearing,
                    (owner.mapViewModel.userLocation.value as Location?)?.accuracy,
                    (owner.mapViewModel.userLocation.value as Location?)?.altitude,
                )
                adapter.invoke(data)
            }
            else -> {
                val owner: CityMapFragment = holder.owner
                val data = LocationData(
                    (owner.mapViewModel.userLocation.value as Location?)?.latitude,
                    (owner.mapViewModel.userLocation.value as Location?)?.longitude,
                    (owner.mapViewModel.userLocation.value as Location?)?.speed,
                    (owner.mapViewModel.userLocation.value as Location?)?.bearing,
                    (owner.mapViewModel.userLocation.value as Location?)?.accuracy,
                    (owner.mapViewModel.userLocation.value as Location?)?.altitude,
                )
                adapter.invoke(data)
            }
        }
    }

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: Extras) {
        this.c = 1
        val lookup = ViewModelLookup(store, factory, defaultCreationExtras)
        this.d = lookup
    }

    /**
     * Uses the activity's own ViewModel store, default factory and default creation extras.
     */
    constructor(owner: FragmentActivity) : this(
        owner.viewModelStore,
        owner.defaultViewModelProviderFactory,
        owner.defaultViewModelCreationExtras)

    /**
     * The four network controllers share one network state tracker. This list order is the order h
     * checks and logs them.
     */
    constructor(trackers: TrackerSet) {
        this.c = 14
        val sharedTracker = trackers.networkStateTracker
        val controllerList: List<ConstraintController> = listOf(
            BatteryChargingController(trackers.batteryChargingTracker),
            BatteryNotLowController(trackers.batteryNotLowTracker),
            StorageNotLowController(trackers.storageNotLowTracker),
            NetworkConnectedController(sharedTracker),
            NetworkUnmeteredController(sharedTracker),
            NetworkNotRoamingController(sharedTracker),
            NetworkMeteredController(sharedTracker),
        )
        this.d = controllerList
    }

    /**
     * Selector 6 with an empty migration index, filled by g.
     */
    constructor() {
        this.c = 6
        this.d = LinkedHashMap<Int, TreeMap<Int, VersionMigration>>()
    }
}
