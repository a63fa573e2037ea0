/*
 * Turns fused location client callbacks into suspend calls and handles the permission and settings
 * results that belong to the weather feature. A caller asks for permission with request code 5400.
 * The activity then passes its permission and activity results here. Codes 5400 and 5403 are
 * forwarded to the weather controller and reported as handled, and any other code is left for
 * other handlers.
 */
package dralalio.launcher.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import dralalio.launcher.core.LauncherContext
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

object LocationUtil {

    /**
     * A failed task and a successful task with no cached fix both reach the callback as null, so
     * callers cannot tell the two apart.
     */
    private fun fetchLastLocation(client: FusedLocationProviderClient, callback: (Location?) -> Unit) {
        val task = client.lastLocation
        task.addOnSuccessListener { callback(it) }
        task.addOnFailureListener { callback(null) }
    }

    /**
     * Builds a one-shot request: setNumUpdates(1) asks for a single delivery, and the interval of
     * 10000 ms is ten seconds.
     */
    fun createLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            setNumUpdates(1)
            setInterval(10000L)
        }
    }

    /**
     * This wait cannot be cancelled, so it lasts until one of the task's listeners fires.
     */
    suspend fun getCurrentLocation(client: FusedLocationProviderClient): Location? {
        return suspendCoroutine { continuation ->
            fetchLastLocation(client) { location ->
                continuation.resume(location)
            }
        }
    }

    suspend fun getCurrentLocationWithRequest(
        client: FusedLocationProviderClient,
        request: LocationRequest,
    ): Location? {
        // This runs before any updates are requested, so if it throws, no request is made.
        PackageUtils.ensureLocationAvailable(client.applicationContext, request)

        // If no result arrives within 10000 ms, withTimeout throws a TimeoutCancellationException
        // to the caller instead of returning null.
        return withTimeout(10000L) {
            suspendCancellableCoroutine { continuation ->
                val callback = object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult?) {
                        // The callback is removed before resuming so that a later delivery cannot
                        // resume the same continuation a second time.
                        client.removeLocationUpdates(this)
                        continuation.resume(result?.lastLocation)
                    }
                }
                client.requestLocationUpdates(
                    request,
                    callback,
                    Looper.getMainLooper(),
                )
                // On the timeout the updates stop as well.
                continuation.invokeOnCancellation { client.removeLocationUpdates(callback) }
            }
        }
    }

    /**
     * The request code 5400 must match the check in onRequestPermissionsResult.
     */
    fun requestLocationPermission(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            5400,
        )
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        launcher: LauncherContext,
        requestCode: Int,
        grantResults: IntArray,
    ): Boolean {
        // Code 5400 returns true even when weather is disabled, so the caller treats the result as
        // consumed.
        if (requestCode == 5400) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as denied.
            val isGranted =
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

            // The controller is told only when the stored weather flag is true, and that flag
            // defaults to false.
            if (launcher.preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)) {
                launcher.glanceController.weatherController?.onPermissionResult(activity, isGranted)
            }
            return true
        }
        return false
    }

    fun hasLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun onActivityResult(
        launcher: LauncherContext,
        activity: Activity,
        requestCode: Int,
        @Suppress("UNUSED_PARAMETER") resultCode: Int,
        @Suppress("UNUSED_PARAMETER") data: Intent?,
    ): Boolean {
        // resultCode and data are not read, so the controller learns only that the settings screen
        // returned.
        if (requestCode == 5403) {
            launcher.glanceController.weatherController?.onSettingsResult(activity)
            return true
        }
        return false
    }
}
