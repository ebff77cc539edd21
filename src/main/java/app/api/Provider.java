/*
 * Supplies an object on demand through its single no-argument method.
 */
package app.api;

public interface Provider {
    public Object provide();
}
