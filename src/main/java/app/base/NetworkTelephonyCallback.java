package app.base;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

/**
 * Telephony callback that DelayedRemoveTask kind 6 registers (API 31 and later) when the mobile
 * network looks like 4G: the display info tells whether it is really 5G non-standalone, and the
 * monitor is updated with 10 (5G NSA) or 5 (4G).
 */
public final class NetworkTelephonyCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    public final NetworkStateMonitor monitor;

    public NetworkTelephonyCallback(NetworkStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
        int overrideType = displayInfo.getOverrideNetworkType();
        // LTE Advanced Pro counts with the two NR overrides. Every other override type, including
        // none, reports 4G.
        boolean isFiveGNsa = overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO
                || overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        monitor.updateNetworkType(isFiveGNsa ? 10 : 5);
    }
}
