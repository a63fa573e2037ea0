/*
 * Reports whether the device has an internet-capable network, suspends a coroutine until one
 * becomes available, opens the system connectivity screen, and notifies listeners when this
 * manager's own onAvailable fires. awaitNetworkOn registers a one-shot NetworkAvailableCallback
 * that unregisters itself and resumes the waiting coroutine, optionally by posting to a given
 * looper; cancelling the coroutine unregisters it instead. Listeners run on the main dispatcher
 * and are cleared afterwards, so each registration is notified at most once.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import dralalio.launcher.util.AppUtils
import dralalio.launcher.util.SdkVersions
import dralalio.launcher.util.withTaskFlags
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class InternetManager(val context: Context, private val scope: CoroutineScope) :
        ConnectivityManager.NetworkCallback() {
    private val connectivityManager: ConnectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private val listeners: ArrayList<Listener> by lazy {
        ArrayList<Listener>(1)
    }

    fun hasInternet(): Boolean {
        // On Marshmallow and later, the active network's capabilities decide; if there is no
        // active network or no capabilities, the result is false.
        return if (SdkVersions.isMarshmallowOrLater) {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        } else {
            // On older versions, only the type of the active network counts: Wi-Fi, mobile or
            // Ethernet gives true, and any other type or no active network gives false.
            @Suppress("DEPRECATION") connectivityManager.activeNetworkInfo?.let { networkInfo ->
                listOf(
                        ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE,
                        ConnectivityManager.TYPE_ETHERNET
                ).contains(networkInfo.type)
            } ?: false
        }
    }

    suspend fun awaitNetworkOn(looper: Looper?) {
        // Returns at once when a network is already up, so no callback is registered.
        if (hasInternet()) return

        suspendCancellableCoroutine<Unit> { continuation ->
            val request = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            val callback = NetworkAvailableCallback(continuation, looper)
            connectivityManager.registerNetworkCallback(request, callback)

            // If onAvailable has already unregistered the callback, unregistering again throws
            // IllegalArgumentException, which is caught here.
            continuation.invokeOnCancellation {
                try {
                    connectivityManager.unregisterNetworkCallback(callback)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    suspend fun awaitNetwork() {
        // Must be called on the main thread because the coroutine resumes on the main looper.
        AppUtils.assertMainThread()
        awaitNetworkOn(Looper.getMainLooper())
    }

    private inner class NetworkAvailableCallback(
            private val cont: CancellableContinuation<Unit>,
            private val looper: Looper?,
    ) : ConnectivityManager.NetworkCallback() {
        private var called = false

        override fun onAvailable(network: Network) {
            connectivityManager.unregisterNetworkCallback(this)

            // A second onAvailable delivered before unregistration takes effect would resume the
            // continuation twice, which throws, so only the first call resumes it.
            if (called) return
            called = true

            // With a null looper, the coroutine resumes directly on the thread that delivered the
            // callback.
            if (looper == null) cont.resume(Unit)
            else Handler(looper).post { cont.resume(Unit) }
        }
    }

    interface Listener {
        fun onChanged()
    }

    fun openInternetSettings() {
        val intent = Intent(
                if (SdkVersions.isQOrLater) Settings.Panel.ACTION_INTERNET_CONNECTIVITY
                else Settings.ACTION_WIFI_SETTINGS
        ).apply {
            if (SdkVersions.isQOrLater) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            else withTaskFlags(true)
        }
        context.startActivity(intent)
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        scope.launch {
            withContext(Dispatchers.Main) {
                AppUtils.assertMainThread()

                // Each listener is notified once, then removed, so it must be added again to hear
                // of later changes.
                for (listener in listeners) listener.onChanged()
                listeners.clear()
            }
        }
    }
}
