/*
 * Acts as the component contract for device state and exposes the DeviceStateKeys instance as
 * FLAGS.
 */
package app.core;

public interface DeviceStateSource extends ComponentContract {
    public static final DeviceStateKeys FLAGS = DeviceStateKeys.INSTANCE;
}
