/*
 * Single-method contract for components that can reload their state on demand.
 */
package app.core;

public interface Refreshable {
    void refresh();
}
