package app.network;

import app.core.ComponentContract;
import app.property.PropertyKey;

/**
 * Component contract of the network state monitor (NetworkManagerImpl): whether any watched
 * network, Wi-Fi or Ethernet is connected. The owner sets these read-only properties.
 */
public interface NetworkManager extends ComponentContract {
    /**
     * All three keys default to false, so readers see "not connected" until the owner first sets
     * them.
     */
    PropertyKey PROP_IS_NETWORK_CONNECTED = new PropertyKey(NetworkManager.class, "IsNetworkConnected", Boolean.FALSE, 48);
    PropertyKey PROP_IS_WIFI_CONNECTED = new PropertyKey(NetworkManager.class, "IsWifiConnected", Boolean.FALSE, 48);
    PropertyKey PROP_IS_ETHERNET_CONNECTED = new PropertyKey(NetworkManager.class, "IsEthernetConnected", Boolean.FALSE, 48);

    /** The same key as PROP_IS_NETWORK_CONNECTED, under the name the location manager reads. */
    PropertyKey isNetworkConnectedProperty = PROP_IS_NETWORK_CONNECTED;
}
