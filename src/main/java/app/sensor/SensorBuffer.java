/*
 * Holds up to 20 recent x, y and z sensor readings with their sample indices. It also keeps
 * per-axis minimum and maximum bounds, a timestamp and four state flags. It has no logic of its
 * own.
 */
package app.sensor;

public final class SensorBuffer {
    public boolean isActive;
    public boolean isFull;
    public boolean isReset;
    public boolean isStable;
    public long timestamp;
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public float minZ;
    public float maxZ;
    public final float[] xValues = new float[20];
    public final float[] yValues = new float[20];
    public final float[] zValues = new float[20];
    public final int[] sampleIndices = new int[20];
}
