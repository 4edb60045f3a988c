/*
 * Keeps the map screen's state: the city list, the features on the map, the built map item and the
 * device location. The constructor creates the LiveData, starts location updates only when both
 * location permissions are granted and launches the first map-list load. selectCity stores the
 * chosen city in AppState and reloads the list. addFeature and removeFeature replace the feature
 * list and relaunch MapItemLoadJob, and onCleared stops the location updates.
 */
package ru.cyvezo.transport.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import app.analytics2.AppState
import app.compat.ActivityLauncher
import a.CoroutineLauncher
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.api.models.map.MapItem
import ru.cyvezo.transport.api.models.map.MapListItem
import app.ui.LocationUpdateCallback
import app.ui.MapItemLoadJob
import app.ui.loadMapList
import app.ui.MultiActionCallback
import app.ui.TaskDispatcher

class MapFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    var selectedCity: MapListItem? = null
    val cities: MutableLiveData<MutableList<MapListItem>?>
    val features: MutableLiveData<MutableList<MapFeature>?>
    val favoriteFeatures: MutableLiveData<Any?>
    val userLocation: MutableLiveData<Any?>
    val cityTitle: MutableLiveData<String?>
    val cityId: MutableLiveData<Int?>
    /** The map of the selected city, as MapItemLoadJob builds it. */
    val mapData = MutableLiveData<MapItem?>()
    /**
     * An alias: both names return the same mapData instance, so a value set through one is seen
     * through the other.
     */
    val mapItem: MutableLiveData<MapItem?> get() = mapData
    
    val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(
        App.getAppContext()
    )
    private val locationCallback: LocationCallback

    init {
        this.cities = MutableLiveData<MutableList<MapListItem>?>()
        this.features = MutableLiveData<MutableList<MapFeature>?>()
        this.favoriteFeatures = MutableLiveData<Any?>()
        this.userLocation = MutableLiveData<Any?>()
        this.cityTitle = MutableLiveData<String?>("")
        this.cityId = MutableLiveData<Int?>()
        val locationRequest = LocationRequest.create()
        // Updates come about every 10 s and no faster than every 5 s, with balanced power
        // accuracy.
        locationRequest.setInterval(10000)
        locationRequest.setFastestInterval(5000)
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        // The callback is created whatever the permissions are, so onCleared always has a callback
        // to pass to removeLocationUpdates.
        this.locationCallback = LocationUpdateCallback(this, 0)
        // Both fine and coarse permissions must already be granted. Otherwise the last location is
        // not read and no updates are requested.
        if (ActivityLauncher.checkSelfPermission(
                App.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityLauncher.checkSelfPermission(
                App.getAppContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            locationClient.getLastLocation()
                .addOnSuccessListener(TaskDispatcher(MultiActionCallback(this, 7), 0))
            // Updates are delivered on the main looper, so the callback may set LiveData directly.
            locationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        }
        // This runs last, after every field is initialised, because the launched load works on
        // this object.
        this.loadMap()
    }

    fun addFeature(feature: MapFeature) {
        // The list is copied, or a new one is started, so observers receive a new list object
        // instead of a mutated one.
        val current = this.features.value?.toMutableList() ?: ArrayList<MapFeature>()
        current.add(feature)
        this.features.setValue(current)
        val scope = this.viewModelScope
        // The job gets selectedCity as it is at call time, which may be null.
        CoroutineLauncher.launch(scope, null, null, MapItemLoadJob(selectedCity, this), 3)
    }

    fun removeFeature(feature: MapFeature) {
        val current = this.features.value?.toMutableList() ?: ArrayList<MapFeature>()
        // Every feature with the same id is dropped, so duplicates of that id are all removed.
        val updated = ArrayList<MapFeature>(
            current.filter { f: MapFeature -> f.id != feature.id }
        )
        this.features.setValue(updated)
        val scope = this.viewModelScope
        CoroutineLauncher.launch(scope, null, null, MapItemLoadJob(selectedCity, this), 3)
    }

    fun selectCity(city: MapListItem) {
        cityId.setValue(city.id)
        cityTitle.setValue(city.name)
        // setValue stores the value at once, so this reads back city.id. A null id stores nothing
        // in AppState and skips the reload.
        if (cityId.value != null) {
            AppState.setCity(cityId.value!!, false)
            this.loadMap()
        }
    }

    fun loadMap() {
        val scope = this.viewModelScope
        CoroutineLauncher.launch(scope, null, null, { loadMapList(this@MapFragmentViewModel) }, 3)
    }

    override fun onCleared() {
        // Stops the client from calling back into a cleared view model.
        locationClient.removeLocationUpdates(locationCallback)
        super.onCleared()
    }

    /** The device location under the name the Java map click handlers read as a field. */
    @JvmField
    val locationLiveData: MutableLiveData<Any?> = userLocation
}
