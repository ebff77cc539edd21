package app.network

import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import com.taltato.gallery.net.NetworkManagerImpl

/**
 * Network callback of one transport type (cellular, Ethernet or Wi-Fi) of NetworkManagerImpl: an
 * available network of that transport sets the transport's flag, losing it clears the flag, and
 * either schedules the manager to recompute its connection properties. The callbacks arrive on the
 * manager's handler, the thread that reads the flags.
 */
internal class TransportCallback(
    private val manager: NetworkManagerImpl,
    private val transportType: Int,
) : NetworkCallback() {

    // Networks of this transport that are up; the flag stays while any of them is.
    private val availableNetworks = HashSet<Network>()

    override fun onAvailable(network: Network) {
        availableNetworks.add(network)
        // The stored value is one of the networks of this transport that are up.
        manager.transportFlags.put(transportType, network)
        // Every change schedules the recompute with no delay, whichever network it concerns.
        manager.scheduler.postIfAbsent(0L)
    }

    override fun onLost(network: Network) {
        availableNetworks.remove(network)
        // The flag is cleared only when the last network of this transport is lost. Otherwise it
        // points to one of the remaining networks, in whatever order the HashSet gives. A loss of
        // an unknown network leaves the set unchanged.
        if (availableNetworks.isEmpty()) {
            manager.transportFlags.remove(transportType)
        } else {
            manager.transportFlags.put(transportType, availableNetworks.first())
        }
        manager.scheduler.postIfAbsent(0L)
    }
}
