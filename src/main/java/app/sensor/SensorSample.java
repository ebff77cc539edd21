/*
 * Holds one sensor reading: the axis values, magnitude, roll and pitch, plus a valid flag.
 */
package app.sensor;

public final class SensorSample {
    public boolean valid;
    public float x;
    public float y;
    public float z;
    public float magnitude;
    public float roll;
    public float pitch;
}
