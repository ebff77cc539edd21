/*
 * Supplies one value on demand; MutableRef returns its current field.
 */
package app.core;

public interface ValueProvider {
    Object getValue();
}
