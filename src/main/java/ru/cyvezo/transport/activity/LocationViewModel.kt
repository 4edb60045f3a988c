/*
 * Exposes the device location as LiveData, using the fused location provider. startLocationUpdates
 * builds the client, a balanced-power request and a callback, emits the last known location, and
 * then subscribes to periodic updates on the main looper. stopLocationUpdates unsubscribes and
 * clears all three, so the next start rebuilds them. A non-null client acts as the started flag,
 * so repeated starts do nothing until a stop or a permission failure.
 */
package ru.cyvezo.transport.activity

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import ru.cyvezo.transport.App

class LocationViewModel() : ViewModel() {
    /**
     * First receives the last known location, set directly from the main-thread success listener,
     * then each later update through postValue; it can hold null.
     */
    val locationLiveData: MutableLiveData<Location?> = MutableLiveData<Location?>()
    private var locationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null

    fun startLocationUpdates() {
        try {
            // A non-null client means start already ran. If permissions were missing, the client
            // is cleared, so a later call can start again.
            if (locationClient != null) {
                return
            }
            locationClient =
                LocationServices.getFusedLocationProviderClient(App.getAppContext())

            locationRequest = LocationRequest.create()
            // Updates arrive about every 10 s, but the provider may deliver them as often as every
            // 5 s when another client asks for faster fixes.
            locationRequest!!.setInterval(10000) // 10 секунд

            locationRequest!!.setFastestInterval(5000) // 5 секунд
            locationRequest!!.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

            locationCallback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    locationLiveData.postValue(result.lastLocation)
                }
            }

            // Проверяем разрешения
            if (ContextCompat.checkSelfPermission(
                    App.getAppContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    App.getAppContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Either fine or coarse permission lets start continue; setup stops here only when
                // both are missing.
                locationClient = null
                return
            }

            locationClient!!.lastLocation
                .addOnSuccessListener { location: Location? ->
                    locationLiveData.value = location
                }

            if (locationRequest != null) {
                locationClient!!.requestLocationUpdates(
                    locationRequest!!,
                    locationCallback!!,
                    Looper.getMainLooper()
                )
            }
        } catch (ex: Exception) {
            // Any failure during setup undoes the partial state so that a later start begins
            // fresh.
            stopLocationUpdates()
        }
    }

    fun stopLocationUpdates() {
        try {
            if (locationClient != null) {
                // Removal matches on the same callback object that was passed to
                // requestLocationUpdates.
                locationClient!!.removeLocationUpdates(locationCallback!!)
            }

            locationClient = null
            locationCallback = null
            locationRequest = null
        } catch (ignored: Exception) {
        }
    }
}
