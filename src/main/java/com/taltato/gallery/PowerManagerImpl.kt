/*
 * Tracks screen, interactivity and power-related device state and publishes it as properties,
 * logging each change. On attach it reads the default display and the system power service and
 * sets the starting screen and interactive values. It then registers one receiver for battery,
 * power connection, power save mode and screen on/off broadcasts; the battery broadcast is sticky,
 * so it fires at once on registration. Detach drops the service and display references and
 * unregisters that receiver. updatePowerState recomputes the screen flag and, when the power
 * service is held, the interactive flag.
 */
package com.taltato.gallery
import app.core.DeviceStateKeys

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import android.view.Display
import app.collection.TaskUtils
import app.core.BaseComponent
import app.core.DeviceStateSource as PowerManager
import app.core.SystemEventReceiver
import app.property.PropertyKey
import java.util.HashMap

/**
 * Manager responsible for monitoring power-related states such as battery level, charging status, and power save mode.
 */
class PowerManagerImpl : BaseComponent(), PowerManager {

    @JvmField
    var powerManager: android.os.PowerManager? = null
    private var display: Display? = null

    private var powerStateReceiver: SystemEventReceiver? = null
    @JvmField
    var stateCache: HashMap<String, Any>? = null

    override fun onApplicationAttached(application: GalleryApplication) {
        // get the default display
        display = (application.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
        // This runs before powerManager is assigned, so here it only sets the screen flag from the
        // display; isInteractive is set directly just below.
        updatePowerState()
        val manager = application.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
        powerManager = manager
        setProperty(DeviceStateKeys.isInteractive, manager.isInteractive)

        // create receiver to monitor power states
        if (powerStateReceiver == null) {
            // Made once and reused across later attaches.
            powerStateReceiver = SystemEventReceiver(1, this)
        }

        // register receiver to track battery level
        // this is a sticky broadcast, so it will be triggered immediately
        application.registerReceiver(powerStateReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        application.registerReceiver(powerStateReceiver, IntentFilter(Intent.ACTION_POWER_CONNECTED))
        application.registerReceiver(powerStateReceiver, IntentFilter(Intent.ACTION_POWER_DISCONNECTED))
        application.registerReceiver(powerStateReceiver, IntentFilter(android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        application.registerReceiver(powerStateReceiver, IntentFilter(Intent.ACTION_SCREEN_ON))
        application.registerReceiver(powerStateReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))

    }

    override fun onApplicationDetached(application: GalleryApplication) {
        powerManager = null
        display = null

        // unregister receiver
        powerStateReceiver?.let {
            // One unregister call removes this receiver from all six filters it was registered
            // with.
            application.unregisterReceiver(it)
        }
    }

    /**
     * Example: with screenOn null and the display in STATE_ON_SUSPEND, the flag is true; with no
     * display, it is false.
     */
    fun updatePowerState(screenOn: Boolean? = null) {
        // fall back to the display state when no screen state is given
        val isScreenOn = screenOn ?: (display?.state?.let { state ->
            state == Display.STATE_ON || state == Display.STATE_ON_SUSPEND
        } ?: false)
        setProperty(DeviceStateKeys.isScreenOn, isScreenOn)

        val pm = powerManager ?: return
        setProperty(DeviceStateKeys.isInteractive, pm.isInteractive)
    }

    override fun onPropertyChanged(
        property: PropertyKey<*>,
        oldValue: Any?,
        newValue: Any?
    ) {
        // Only these seven keys are logged; changes to any other property are ignored.
        when (property) {
            DeviceStateKeys.batteryLevel,
            DeviceStateKeys.isBatteryFull,
            DeviceStateKeys.isCharging,
            DeviceStateKeys.isInteractive,
            DeviceStateKeys.isPowerConnected,
            DeviceStateKeys.isPowerSaveMode,
            DeviceStateKeys.isScreenOn ->
                TaskUtils.logPropertyChange(getComponentName(), property, oldValue, newValue)
        }
    }
}
