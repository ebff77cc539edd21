/*
 * Tracks which network transports currently offer internet and publishes the result as
 * connectivity properties. Attaching registers one callback per transport type, delivered on the
 * component's handler, then derives the properties from transportFlags in updateStates; scheduler
 * runs that same derivation on the handler. Detaching unregisters the callbacks but keeps them
 * cached, so a later attach registers the same objects again.
 */
package com.taltato.gallery.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.SparseArray
import app.collection.TaskUtils
import app.core.BaseComponent
import app.network.NetworkManager as NetworkContract
import app.network.TransportCallback
import app.property.PropertyKey
import app.task.ScheduledRunnable
import com.taltato.gallery.GalleryApplication

internal class NetworkManagerImpl : BaseComponent(), NetworkContract {

   companion object {

      /**
       * Cellular is requested too, but updateStates has no property of its own for it; a cellular
       * entry only counts toward network connected.
       */
      internal val transportTypes = intArrayOf(NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_WIFI)
   }

   private var connectivityManager: ConnectivityManager? = null
   /**
    * Keyed by transport type; entries are never removed, so they outlive detach and are reused by
    * the get-or-create step on the next attach.
    */
   private val networkCallbacks = SparseArray<NetworkCallback>()
   internal val scheduler = ScheduledRunnable(this) { updateStates() }
   /**
    * Only its keys are read: any entry means some transport is connected.
    */
   internal val transportFlags = SparseArray<Any>()

   override fun onApplicationAttached(application: GalleryApplication) {
      // get connectivity manager
      val connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      // register network callbacks
      for (transportType in transportTypes) {
         val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(transportType).build()
         // get or create callback
         val callback = networkCallbacks.get(transportType) ?: TransportCallback(
               this, transportType).also { networkCallbacks.put(transportType, it) }
         // register callback
         connectivityManager.registerNetworkCallback(request, callback, handler)
      }
      // Stored only after every registration, so a detach before this point unregisters nothing.
      this.connectivityManager = connectivityManager
      // update states
      updateStates()
   }

   override fun onApplicationDetached(application: GalleryApplication) {
      // unregister network callbacks
      this.connectivityManager?.run {
         for (transportType in transportTypes) {
            networkCallbacks[transportType]?.let { unregisterNetworkCallback(it) }
         }
      }
      // Cleared so a repeated detach skips unregistering.
      this@NetworkManagerImpl.connectivityManager = null
   }

   override fun onPropertyChanged(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
      // log property change
      when (property) {
         // Ethernet changes are set but not logged.
         NetworkContract.PROP_IS_NETWORK_CONNECTED, NetworkContract.PROP_IS_WIFI_CONNECTED ->
            TaskUtils.logPropertyChange(getComponentName(), property, oldValue, newValue)
      }
   }

   private fun updateStates() {
      val transportFlags = this@NetworkManagerImpl.transportFlags
      // Example: keys {TRANSPORT_CELLULAR} give ethernet false, wifi false, network true.
      if (transportFlags.size() != 0) {
         setProperty(NetworkContract.PROP_IS_ETHERNET_CONNECTED,
               transportFlags.contains(NetworkCapabilities.TRANSPORT_ETHERNET))
         setProperty(NetworkContract.PROP_IS_WIFI_CONNECTED,
               transportFlags.contains(NetworkCapabilities.TRANSPORT_WIFI))
         setProperty(NetworkContract.PROP_IS_NETWORK_CONNECTED, true)
      } else {
         setProperty(NetworkContract.PROP_IS_NETWORK_CONNECTED, false)
         setProperty(NetworkContract.PROP_IS_ETHERNET_CONNECTED, false)
         setProperty(NetworkContract.PROP_IS_WIFI_CONNECTED, false)
      }
   }
}
